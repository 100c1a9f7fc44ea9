/*
 * Country picker that returns the chosen country's name and number to the caller through
 * setResult, and stores its acronym under the "user_select_country" preference. loadCountries
 * builds the list from the country_code_list resource, marks the entry named by the
 * "currentOption" extra, and fills the suggested row for the stored or current country. setupViews
 * hands that same list to the adapter, the section decoration and the index bar. A tap on a list
 * row or on the suggested row ends the screen the same way.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.adapter.CityAdapter;
import com.smart.ezlife.callback.SubscriptionCallback;
import com.smart.ezlife.data.CountrySortBean;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.listener.OnItemClickListener;
import com.smart.framework.pinyinsort.IndexBar.widget.IndexBar;
import com.smart.framework.pinyinsort.PinyinHelper;
import com.smart.framework.pinyinsort.divider.DividerDecoration;
import com.smart.framework.pinyinsort.section.SectionDecoration;
import com.smart.framework.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseYourCountryActivity extends EventActivity implements View.OnClickListener,
        SubscriptionCallback, OnItemClickListener {

    /**
     * Row for the previously chosen country. It becomes visible only when loadCountries finds an
     * entry whose acronym matches.
     */
    private RelativeLayout suggestedRow;

    /**
     * Besides showing the name, its tag carries the CountrySortBean of the suggested country,
     * which the row's click reads back.
     */
    private TextView suggestedText;

    private ImageView suggestedCheck;

    private RecyclerView countryList;

    private TextView sideBarHint;

    private IndexBar indexBar;

    private CityAdapter countryAdapter;

    /**
     * Converts each country name to pinyin for the list entries.
     */
    private PinyinHelper pinyinHelper = new PinyinHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setStatusBarLightMode(this, Color.WHITE);

        setContentView(R.layout.activity_choose_your_country);

        // The suggested views are looked up before setupViews because loadCountries writes into
        // them while building the list.
        suggestedRow = findViewById(R.id.suggested_value_rl);

        suggestedRow.setOnClickListener(this);

        suggestedText = findViewById(R.id.suggested_value_tv);

        suggestedCheck = findViewById(R.id.suggested_value_img);

        countryList = findViewById(R.id.rv);

        sideBarHint = findViewById(R.id.tvSideBarHint);

        indexBar = findViewById(R.id.indexBar);

        setupViews();
    }

    @Override
    public void onSubscribeResult(CityAdapter response) {

    }

    public void setupViews() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        countryList.setLayoutManager(layoutManager);

        List<CountrySortBean> list = loadCountries();

        // The adapter, the section decoration and the index bar share this one list, so their
        // positions line up; nothing here reorders it.
        countryAdapter = new CityAdapter(this, list);
        countryAdapter.setListener(this);

        countryList.setAdapter(countryAdapter);

        countryList.addItemDecoration(new SectionDecoration(this, list));

        countryList.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));

        // The index bar shows its hint in sideBarHint and is given the list's own layout manager.
        indexBar.setPressedHintView(sideBarHint).setUseRealIndex(true).setLayoutManager(layoutManager);

        indexBar.setSourceData(list).invalidate();
    }

    @Override
    public void onSubscribed(String countryCode) {

    }

    @Override
    public void onUnsubscribed(String countryCode) {

    }

    @Override
    public void onCountrySelected(String countryName, String countryNumber, String countryAcronym) {
        // Stores the acronym so a later visit suggests this country, then returns the name and
        // number with RESULT_OK and closes.
        Intent intent = new Intent();
        // 将选择的国家的code存储
        PreferenceHelper.putString("user_select_country", countryAcronym);
        intent.putExtra("countryName", countryName);
        intent.putExtra("countryNumber", countryNumber);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.suggested_value_rl:
                Intent intent = new Intent();
                // The tag is set only when loadCountries found a matching acronym, so without a
                // match the tap does nothing.
                CountrySortBean countryBean = (CountrySortBean) suggestedText.getTag();
                if (countryBean != null) {
                    intent.putExtra("countryName", suggestedText.getText().toString());
                    intent.putExtra("countryNumber", countryBean.getCountryNumber());
                    // 将选择的国家的code存储
                    PreferenceHelper.putString("user_select_country", countryBean.getCountryAcronym());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    public List<CountrySortBean> loadCountries() {

        List<CountrySortBean> countryList = new ArrayList<>();
        // 获取用户选择的国家
        String selectCountry = PreferenceHelper.getString("user_select_country");
        // 如果未选择国家，则使用当前国家
        if (TextUtils.isEmpty(selectCountry)) {
            selectCountry = PreferenceHelper.getString("current_country");
        }
        // The caller must pass the "currentOption" extra; every entry's name is compared with it
        // to mark the current choice.
        String selectedCountryName = getIntent().getStringExtra("currentOption");
        String[] countryCodeArray = getResources().getStringArray(R.array.country_code_list);

        for (String countryCode : countryCodeArray) {
            // Entries are pipe-separated, and the pipe must be escaped because split takes a
            // regex. "France|33|Europe|FR" gives name France, number 33, continent Europe and
            // acronym FR. An entry with only a name and number keeps an empty continent and
            // acronym and can never be suggested.
            String[] parts = countryCode.split("\\|");
            String name = parts[0];
            String number = parts[1];

            String continent = "";
            String countryAcronym = "";
            // More than two parts is taken to mean that all four are present.
            if (parts.length > 2) {
                continent = parts[2];
                countryAcronym = parts[3];
                // Compared with the stored selection, which falls back to the "current_country"
                // preference. If several entries match, the last one fills the suggested row.
                if (countryAcronym.equals(selectCountry)) {
                    // The suggested bean has no pinyin and is not marked as selected; it is kept
                    // only for the suggested row's click.
                    CountrySortBean bean = new CountrySortBean(name, number, null, false, continent, countryAcronym, false);
                    suggestedText.setText(name);
                    suggestedText.setTag(bean);
                    suggestedRow.setVisibility(View.VISIBLE);
                    // The check mark appears only when the suggested country is also the caller's
                    // current choice.
                    if (selectedCountryName.equals(name)) {
                        suggestedCheck.setVisibility(View.VISIBLE);
                    }
                }
            }
            String pinyin = pinyinHelper.getPinyin(name);

            // The last constructor argument marks the entry that matches the caller's current
            // choice; every other field is built the same way in both branches.
            if (selectedCountryName.equals(name)) {
                countryList.add(new CountrySortBean(name, number, pinyin, false, continent, countryAcronym, true));
            } else {
                countryList.add(new CountrySortBean(name, number, pinyin, false, continent, countryAcronym, false));
            }
        }

        return countryList;
    }

    @Override
    public void onItemClick(View v, int position, int id) {

        CountrySortBean currentItem = countryAdapter.getItem(position);

        // A list tap returns the result the same way as onCountrySelected.
        onCountrySelected(currentItem.getCountryName(), currentItem.getCountryNumber(), currentItem.getCountryAcronym());
    }
}
