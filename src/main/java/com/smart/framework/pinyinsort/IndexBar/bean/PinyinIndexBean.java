package com.smart.framework.pinyinsort.IndexBar.bean;

/**
 * A list entry that the index bar sorts by the pinyin of its target text. The index bar fills in
 * the pinyin and the index tag (the first letter A to Z, or "#") when it is given the list.
 */
public abstract class PinyinIndexBean {

    private String indexPinyin;

    private String indexTag;

    /**
     * The text the entry is sorted and indexed by.
     */
    public abstract String getTarget();

    /**
     * False for entries that keep their place at the top and get no index tag.
     */
    public abstract boolean isNeedToPinyin();

    /**
     * Whether the entry's section gets a header.
     */
    public abstract boolean isShowSuspension();

    public String getIndexPinyin() {
        return indexPinyin;
    }

    public void setIndexPinyin(String indexPinyin) {
        this.indexPinyin = indexPinyin;
    }

    public String getIndexTag() {
        return indexTag;
    }

    public void setIndexTag(String indexTag) {
        this.indexTag = indexTag;
    }
}
