package com.smart.ezlife.presenter;

public interface MessageView {
    void showResult(String title, String content);
    void showInfo(String content);
    void showInfoDetail(String title, String content);
    void showWarning(String content);
    void showError(String content);
    void showToast(String content);
}
