/*
 * Shows an information screen with two titled entries, a short introduction and a feature list,
 * whose texts come from asset files chosen by the device locale.
 */
package com.dorlara.filemanager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.dorlara.common.BaseActivity;
import com.dorlara.filemanager.bean.KeyValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.device.FileUtils;
import app.log.LogUtil;

import adapter.InfoListAdapter;

public class IActivity extends BaseActivity {
    private ListView listView ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 隐私政策
     */
    public void privacyPolicy(View view) {
        // The View argument is unused; the method only opens PrivacyPolicyActivity.
        startActivity(new Intent(IActivity.this,PrivacyPolicyActivity.class));
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_i);
        listView = (ListView)findViewById(R.id.listView);
        Locale currentLocale ;
        // From API 24 the configuration holds a list of locales and the first one is the primary.
        // Older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale =  getResources().getConfiguration().getLocales().get(0);
        } else{
            currentLocale =  getResources().getConfiguration().locale;
        }

        // Builds tags such as "zh-CN". Only that exact tag, ignoring case, picks the Chinese
        // assets, so "zh-TW" or a locale with no country ("zh-") gets the English files.
        String lang = currentLocale.getLanguage() + "-" + currentLocale.getCountry();
        LogUtil.debug("jucf","lang="+lang);
        //简短💖
        KeyValueItem introduction  = new KeyValueItem();
        introduction.setKey(getString(R.string.i_title_short_introduction));
        if(lang.equalsIgnoreCase("zh-CN")) {
            introduction.setValue(FileUtils.readAssetText(this, "i/introductionContent.txt"));
        }else {
            introduction.setValue(FileUtils.readAssetText(this, "i/introductionContent-en.txt"));
        }
        //功能💖
        List<KeyValueItem> keyValueItems = new ArrayList<>();
        // List order is display order: the introduction first, then the features.
        keyValueItems.add(introduction) ;
        KeyValueItem funs  = new KeyValueItem();
        funs.setKey(getString(R.string.i_title_fun_introduction));
        if(lang.equalsIgnoreCase("zh-CN")) {
            funs.setValue(FileUtils.readAssetText(this, "i/funsContent.txt"));
        }else {
            funs.setValue(FileUtils.readAssetText(this, "i/funsContent-en.txt"));
        }
        keyValueItems.add(funs) ;

        InfoListAdapter adapter = new InfoListAdapter(this,R.layout.layout_i_item,keyValueItems) ;
        listView.setAdapter(adapter);
    }
}
