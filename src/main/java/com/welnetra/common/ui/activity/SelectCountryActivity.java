/*
 * Lists every region the phone-number library supports, with its name in the app's language and
 * its calling code, sorted by name and indexed by a letter side bar. The tapped region is returned
 * to the caller. initData posts a message to dataHandler, which builds the list on the main thread
 * and attaches the adapter when the message is handled. The side bar moves the list to the first
 * row of a touched letter. Tapping a row finishes with result code 111 carrying "Country" and
 * "Code".
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.norbenia.projectframe.util.AndroidUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.welnetra.common.R;
import com.welnetra.common.adapter.CountrySortAdapter;
import com.welnetra.common.bean.CountryBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.SideBar;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 选择国籍
 */
public class SelectCountryActivity extends BaseActivity {

    private ListView countryList;
    private CountrySortAdapter countryAdapter;
    private SideBar sideBar;
    private TextView dialogText;
    private List<CountryBean> countries;

    /**
     * Created during construction with no Looper argument, so it is bound to the main thread's
     * Looper. Loading therefore runs there, after initData has returned.
     */
    private Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countries = loadCountries();
            countryAdapter = new CountrySortAdapter(countries, SelectCountryActivity.this);
            countryList.setAdapter(countryAdapter);
        }
    };

    /**
     * For each supported region code, the name comes from a Locale that pairs the app language
     * with that region. For example, "FR" in English gives "France", with calling code 33, stored
     * as "33". The sort letter is the upper-cased first character of getPinyinInitial's result, so
     * that result must be non-empty.
     */
    private List<CountryBean> loadCountries(){
        List<CountryBean> cr = new ArrayList<>();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Set<String> regionCodes = phoneUtil.getSupportedRegions();
        for (String regionCode : regionCodes){
            Locale locale = new Locale(AndroidUtils.getLanguage(), regionCode);
            String countryName = locale.getDisplayCountry();
            int phoneCode = phoneUtil.getCountryCodeForRegion(regionCode);
            CountryBean cb = new CountryBean();
            cb.setCompactCountry(regionCode);
            cb.setCountryCode(phoneCode+"");
            cb.setDisplayCountry(countryName);
            String pinyin = getPinyinInitial(countryName);
            String sortString = pinyin.substring(0,1).toUpperCase();
            cb.setSortLetters(sortString);
            cr.add(cb);
        }
        sortCountries(cr);
        return cr;
    }

    /**
     * Returns the whole converted string with an empty separator, not one letter. If conversion
     * throws, the result is "" after the stack trace is printed.
     */
    public static String getPinyinInitial(String str) {
        String pyStr ="";
        try {
            pyStr = Pinyin.toPinyin(str,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pyStr;
    }

    /**
     * Sorts by display name with a Collator for the app language, giving locale-aware order rather
     * than raw char order. A Collator is fetched on each comparison.
     */
    private void sortCountries(List<CountryBean> cr){
        Locale locale = new Locale(AndroidUtils.getLanguage());
        Collections.sort(cr, new Comparator<CountryBean>() {
            @Override
            public int compare(CountryBean o1, CountryBean o2) {
                String str1 = o1.getDisplayCountry();
                String str2 = o2.getDisplayCountry();
                Collator instance = Collator.getInstance(locale);
                return instance.compare(str1, str2);
            }
        });
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.select_country_titile));
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        countryList = (ListView) findViewById(R.id.lv_main);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialogText = (TextView) findViewById(R.id.tv_dialog);
        // The side bar is handed the overlay TextView from this layout.
        sideBar.setTvDialog(dialogText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_country;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {
        // The message carries no data; it only sets off the handler's loading.
        dataHandler.sendEmptyMessage(0);
        sideBar.setOnTouchLetterChangeListener(new SideBar.OnTouchLetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String str) {
                // Uses the first char of the touched letter. -1 means no row for that letter, and
                // the list stays where it is.
                int position = countryAdapter.getPositionForSection(str.charAt(0));
                if (position != -1){
                    countryList.setSelection(position);
                }
            }
        });
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("Country", ((CountryBean)countryAdapter.getItem(position)).getDisplayCountry());
                intent.putExtra("Code", ((CountryBean)countryAdapter.getItem(position)).getCountryCode());
                // 111 is a custom result code, so the caller must test for 111 rather than
                // RESULT_OK.
                setResult(111, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
