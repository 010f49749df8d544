/*
 * Gives fax-editing screens a Fax to work on before BaseActivity sets up the view. The Fax comes
 * from the "json" intent extra when present. Otherwise it is built from the saved user and the
 * device's country code. Its JSON list of page items is unpacked into newFaxPicItemList. mFaxOld
 * and mFax start with equal contents but are separate objects, so changing one leaves the other as
 * it was.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理fax的封装类
 */
public abstract class BaseFaxActivity extends BaseActivity {

    public Fax mFax;
    public Fax mFaxOld;
    public List<FaxItemBean> newFaxPicItemList; // 数据库存放的是字符串，这里赋值一个对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the fax fields are filled before BaseActivity and any
        // subclass code run. For the same reason, getFaxBean sets mContext and gson itself.
        getFaxBean();
        super.onCreate(savedInstanceState);
    }

    private void getFaxBean() {
        try {
            mContext = this;
            gson = new Gson();
            String json = getBundleJson(getIntent());
            if (ValueUtils.isStrNotEmpty(json)) {
                // Parsing twice gives two independent Fax objects with the same contents.
                mFaxOld = gson.fromJson(json, Fax.class);
                mFax = gson.fromJson(json, Fax.class);
                String faxPicPathList = mFax.getFaxPicPathList();
                if (ValueUtils.isStrNotEmpty(faxPicPathList)) {
                    // The stored list is a JSON array string, turned into FaxItemBean objects
                    // through a TypeToken. An empty string gives an empty list instead.
                    Type type = new TypeToken<List<FaxItemBean>>() {
                    }.getType();
                    newFaxPicItemList = gson.fromJson(faxPicPathList, type);
                } else {
                    newFaxPicItemList = new ArrayList<>();
                }
            } else {
                // Each getDefFax call makes a new Fax, so the two defaults can differ in imageSrc
                // if the clock moves between calls.
                mFaxOld = getDefFax();
                mFax = getDefFax();
                newFaxPicItemList = new ArrayList<>();
            }
       } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Fax getDefFax() {
        UserMsgBean userBean = SPUserUtils.getUserMsg(mContext);
        Fax fax = new Fax();
        fax.setName(userBean.getUserName());
        fax.setPhone(userBean.getTelPhone());
        fax.setEmail(userBean.getEmail());
        fax.setType("-1");
        fax.setFaxCode("");
        fax.setRecipientName("");
        // 是为了生成一个唯一的字符串
        fax.setImageSrc("fax" + System.currentTimeMillis());
        List<Fax> faxList = CountryOrRegionActivity.getList(mContext,"");
        if (faxList != null) {
            // The numeric country code becomes a string, so 44 becomes "44". It is matched against
            // each entry's getCountryCode, and the first match wins.
            String swiftId = CommonUtil.getCountryCode() + "";
            Fax country = faxList.get(0); // 未匹配时使用列表第一项
            for (int i = 0; i < faxList.size(); i++) {
                Fax fax1 = faxList.get(i);
                if (fax1.getCountryCode().equals(swiftId)) {
                    country = fax1;
                    break;
                }
            }

            fax.setPic_id(country.getPic_id());
            fax.setCountry(country.getCountry());
            fax.setCountryCode(country.getCountryCode());
            // faxPicPathList is set to an empty JSON array only when the country list is non-null.
            fax.setFaxPicPathList(new Gson().toJson(new ArrayList<>()));
        }
        return fax;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    public void delFileImage() {
        new Thread() {
            @Override
            public void run() {
                super.run();
            }
        }.start();
    }
}
