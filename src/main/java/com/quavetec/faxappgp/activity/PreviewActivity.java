/*
 * Shows the fax pages in a swipeable pager with an "n/total" counter and lets the current page be
 * edited. A cover page is edited in CoverPageActivity (request 2) and any other page in
 * CropImageActivity (request 6). Both results rebuild newFaxPicItemList and reset the adapter at
 * the saved position. Leaving the screen always returns the list as JSON with result code 10.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.reflect.TypeToken;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyViewPager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class PreviewActivity extends BaseFaxActivity implements View.OnClickListener {

	private MyViewPager viewPager;
	/**
	 * Index of the page shown, kept in step with the pager and used to choose the page to edit and
	 * to restore the view after a result.
	 */
	int position = 0;
	private TextView tv_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_preview);
	}

	@Override
	public void initTitle() {
		tv_right_title.setText(R.string.newFax16);
		tv_right_title.setVisibility(View.VISIBLE);
		tv_left_title.setText(R.string.Preview1);
		tv_right_title.setOnClickListener(this);
	}

	@Override
	public void initView() {
		viewPager = findViewById(R.id.viewPager);
		tv_1 = findViewById(R.id.tv_1);
		iv_left_back.setOnClickListener(this);
	}

	@Override
	public void setView() {
		try {
			if (newFaxPicItemList != null) {
				viewPager.setAdapter(new PageAdapter());
				tv_1.setText(1 + "/" + newFaxPicItemList.size());
				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						PreviewActivity.this.position = position;
						tv_1.setText((position + 1) + "/" + newFaxPicItemList.size());
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
			}

			if (getIntent() != null && getIntent().getExtras() != null) {
				Bundle extras = getIntent().getExtras();
				// The extras tag is a page index sent as a string, e.g. "2" opens the third page.
				// Type "1" hides the edit button.
				String tag = (String) extras.get("tag");
				if (ValueUtils.isStrNotEmpty(tag)) {
					position = new Integer(tag);
					viewPager.setCurrentItem(position);
				}
				String type = (String) extras.get("type");
				if ("1".equals(type)) {
					tv_right_title.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After the cover editor returns, its sender and message fields are copied into mFax and
		// the old cover image file is deleted before a new one is generated.
		if (requestCode == 2 && resultCode == 2) {
			Fax fax = null;
			String json = getBundleJson(data);
			if (ValueUtils.isStrNotEmpty(json)) {
				fax = gson.fromJson(json, Fax.class);
			}

			if (fax != null) {
				mFax.setName(fax.getName());
				mFax.setPhone(fax.getPhone());
				mFax.setEmail(fax.getEmail());
				mFax.setSubject(fax.getSubject());
				mFax.setMessage(fax.getMessage());

				// 删除旧的封面图片
				if (newFaxPicItemList.size() != 0 && newFaxPicItemList.get(0).getCoverPage()) {
					if (ValueUtils.isStrNotEmpty(newFaxPicItemList.get(0).getHandleImg())) {
						String pdfPath = newFaxPicItemList.get(0).getHandleImg();
						File fileCover = new File(pdfPath);
						if (fileCover.exists()) {
							fileCover.delete();
						}
					}
				}

				// Passes the page count the fax will have once the cover is in place. With 4 pages
				// including a cover this gives "4", with 4 pages and no cover "5", and with no
				// pages "1".
				String position = "1";
				if (newFaxPicItemList != null && newFaxPicItemList.size() != 0) {
					if (newFaxPicItemList.get(0).getCoverPage()) {
						position = "" + newFaxPicItemList.size();
					} else {
						position = "" + (newFaxPicItemList.size() + 1);
					}
				}

				FaxItemBean coverPagePicItem = CoverPageUtil.getCoverPagePic(mContext, mFax, position);

				String coverPagePicPath = coverPagePicItem.getHandleImg();
				if (ValueUtils.isStrNotEmpty(coverPagePicPath)) {
					// A content: URI is turned into a file path so the page holds a file path like
					// the other pages.
					if (coverPagePicPath.startsWith("content:")) {
						File file = FileUtils.uriTofile(this, coverPagePicPath);
						coverPagePicPath = file.getPath();
					}
					LogUtil.d("===coverPagePicPath=====:", coverPagePicPath);

					addCoverPageItem(coverPagePicPath, coverPagePicItem.getHandleWidth(), coverPagePicItem.getHandleHeight());
				}
			}

		} else if (requestCode == 6 && resultCode == 6) {
			String json = getBundleJson(data);
			Type jsonType = new TypeToken<List<FaxItemBean>>() {
			}.getType();
			List<FaxItemBean> fromJson = gson.fromJson(json, jsonType);
			//加入封面页
			if (newFaxPicItemList != null && newFaxPicItemList.size() != 0) {
				if (newFaxPicItemList.get(0).isCoverPage) {
					fromJson.add(0, newFaxPicItemList.get(0));
				}
			}
			newFaxPicItemList = fromJson;
			viewPager.setAdapter(new PageAdapter());
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * Replaces only the handled image and its size at pos, leaving the original, crop and sign
	 * paths and the cover flag untouched.
	 */
	void changeItemPic(int pos, FaxItemBean item) {
		FaxItemBean faxItemBean = newFaxPicItemList.get(pos);
		faxItemBean.setHandleImg(item.getHandleImg());
		faxItemBean.setHandleWidth(item.getHandleWidth());
		faxItemBean.setHandleHeight(item.getHandleHeight());
	}

	/**
	 * Points all four image fields at the new cover image. It replaces an existing cover at index
	 * 0 or inserts one in front, so the list holds at most one cover and always at the front.
	 */
	void addCoverPageItem(String coverPagePicPath, int handleWidth, int handleHeight) {
		FaxItemBean item = new FaxItemBean();
		item.setHandleImg(coverPagePicPath);
		item.setCoverPage(true);
		item.setHandleWidth(handleWidth);
		item.setHandleHeight(handleHeight);
		item.setHandleSignImg(coverPagePicPath);
		item.setCropImg(coverPagePicPath);
		item.setOriginalImg(coverPagePicPath);

		if (newFaxPicItemList.size() != 0 && newFaxPicItemList.get(0).getCoverPage()) {
			newFaxPicItemList.remove(0);
		}
		newFaxPicItemList.add(0, item);

		// A new adapter is set because the list contents changed in place. The position saved
		// before the change is restored, so the index now refers to the shifted list when a cover
		// was just inserted.
		viewPager.setAdapter(new PageAdapter());
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onBackPressed() {
		onbackEvent();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Result code 10 carries the possibly edited page list back to the caller as JSON.
	 */
	private void onbackEvent() {
		Intent intent = new Intent();
		intent.putExtra("json", gson.toJson(newFaxPicItemList));
		setResult(10, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left_back:
				onbackEvent();
				break;
			case R.id.tv_right_title:
				if (newFaxPicItemList != null && newFaxPicItemList.get(position) != null) {
					if (newFaxPicItemList.get(position).getCoverPage()) {
						JumpUtil.jump(mContext, CoverPageActivity.class, mFax, 2);
					} else {
						Intent intent = new Intent(mContext, CropImageActivity.class);
						Bundle bundle = new Bundle();
						// The crop screen starts from the pages shown here, earlier edits included.
						mFax.setFaxPicPathList(gson.toJson(newFaxPicItemList));
						bundle.putString("json", gson.toJson(mFax));
						intent.putExtras(bundle);

						intent.putExtra("select", position);
						intent.putExtra("tag", 1);
						mContext.startActivityForResult(intent, 6);
					}
				}
				break;
		}
	}

	/**
	 * Pages are built from the activity's current newFaxPicItemList on demand, and each view is
	 * its own key object for isViewFromObject.
	 */
	public class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return newFaxPicItemList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			View view = LayoutInflater.from(mContext).inflate(R.layout.preview_item, null);
			PhotoView iv_adjust = view.findViewById(R.id.iv_adjust);

			String path = newFaxPicItemList.get(position).getHandleImg();
			if (ValueUtils.isStrNotEmpty(path)) {
				// A page with an empty handled image path stays blank. Glide caches both source
				// and transformed images on disk.
				Glide.with(PreviewActivity.this).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_adjust);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
