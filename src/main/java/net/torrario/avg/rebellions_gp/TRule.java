/*
 * Builds an overlay with two pages inside the activity's absolute layout, a data list and a rules
 * page, plus a persistent button that opens it. The constructor makes that button and a banner
 * once. show() first removes any earlier overlay with clear(), then builds both pages, renders
 * their bitmaps from flags and stored images, adds three tab buttons and fades the data page in.
 * The tab click handlers share isAnimation, which blocks clicks while a 500 ms fade runs, and
 * page, which records the page on top so the back tab fades the right one before clear() removes
 * everything.
 */
package net.torrario.avg.rebellions_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class TRule {
	/**
	 * Host activity, cast from the constructor's Context; every view here is added to its
	 * absoluteLayout and sized from its tScreenStatus.
	 */
	private Avg avg;
	/**
	 * Opens the overlay; unlike the tab buttons it is built once, and clear() never removes it.
	 */
	private Button button;
	private AbsoluteLayout layoutUp;
	private boolean initFlag;
	private boolean visible;
	/**
	 * True while a fade runs; each tab click handler does nothing while it is set, and the fade
	 * end listeners reset it.
	 */
	private boolean isAnimation;

	private ImageView imageViewData;
	private Bitmap bitmapData;
	/**
	 * One slot per data row; makeDataImage fills index i from flag bit i + 1, so the 14 slots use
	 * bits 1 to 14.
	 */
	private Bitmap bitmapDataItem[] = new Bitmap[14];
	private ImageView imageViewDataItem[] = new ImageView[14];
	private ScrollView scrollViewData;
	private AbsoluteLayout layoutData;
	private ImageView imageViewRule;
	private Bitmap bitmapRule;
	private Bitmap bitmapRuleItem;
	private ImageView imageViewRuleItem;
	private ScrollView scrollViewRule;
	private AbsoluteLayout layoutRule;

	private Button buttonRule;
	private Button buttonData;
	private Button buttonBack;

	/**
	 * Which page is on top: 1 for data, 0 for rules. The back tab reads it to decide which layout
	 * fades out visibly.
	 */
	private int page;

	/**
	 * Builds only the opener button and banner; the pages wait for show().
	 */
	TRule(Context context) {
		this.avg = (Avg) context;
		initFlag = false;
		visible = false;
		isAnimation = false;
		createButton();
	}

	/**
	 * Every step is null-checked, so it is harmless before the first show() or when called twice.
	 * It recycles the bitmaps and removes the two page layouts and three tabs from
	 * avg.absoluteLayout; button and layoutUp stay.
	 */
	private void clear() {
		// 解放
		if (bitmapData != null) {
			bitmapData.recycle();
			bitmapData = null;
		}
		for (int i = 0; i < bitmapDataItem.length; i++) {
			if (bitmapDataItem[i] != null) {
				bitmapDataItem[i].recycle();
				bitmapDataItem[i] = null;
			}
		}
		if (imageViewData != null) {
			imageViewData = null;
		}
		for (int i = 0; i < imageViewDataItem.length; i++) {
			if (imageViewDataItem[i] != null) {
				imageViewDataItem[i] = null;
			}
		}
		if (scrollViewData != null) {
			scrollViewData = null;
		}
		if (layoutData != null) {
			avg.absoluteLayout.removeView(layoutData);
			layoutData = null;
		}
		if (bitmapRule != null) {
			bitmapRule.recycle();
			bitmapRule = null;
		}
		if (bitmapRuleItem != null) {
			bitmapRuleItem.recycle();
			bitmapRuleItem = null;
		}
		if (imageViewRule != null) {
			imageViewRule = null;
		}
		if (imageViewRuleItem != null) {
			imageViewRuleItem = null;
		}
		if (scrollViewRule != null) {
			scrollViewRule = null;
		}
		if (layoutRule != null) {
			avg.absoluteLayout.removeView(layoutRule);
			layoutRule = null;
		}
		if (buttonRule != null) {
			avg.absoluteLayout.removeView(buttonRule);
			buttonRule = null;
		}
		if (buttonData != null) {
			avg.absoluteLayout.removeView(buttonData);
			buttonData = null;
		}
		if (buttonBack != null) {
			avg.absoluteLayout.removeView(buttonBack);
			buttonBack = null;
		}
		// フラグ
		visible = false;
		isAnimation = false;
	}

	public void show() {
		// Called first so a repeated show() replaces the overlay views instead of stacking a
		// second set.
		clear();
		// 座標計算
		int w = (int) (avg.tScreenStatus.canvasWidth * avg.tScreenStatus.magnification);
		int h = (int) (avg.tScreenStatus.canvasHeight * avg.tScreenStatus.magnification);
		int l = avg.tScreenStatus.left;
		int t = avg.tScreenStatus.top;
		// The scroll area is 664x304 at offset (54,75) in canvas units inside the page layout. At
		// magnification 1.5 it is 996x456 at (81,112), since 112.5 truncates.
		int w2 = (int) (664.f * avg.tScreenStatus.magnification);
		int h2 = (int) (304.f * avg.tScreenStatus.magnification);
		int l2 = (int) (54.f * avg.tScreenStatus.magnification);
		int t2 = (int) (75.f * avg.tScreenStatus.magnification);
		// データ生成
		imageViewData = new ImageView(avg);
		imageViewData.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0,
				0));
		LinearLayout linearLayout = new LinearLayout(avg);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The rows stack vertically in one LinearLayout, which is the ScrollView's single child.
		for (int i = 0; i < imageViewDataItem.length; i++) {
			imageViewDataItem[i] = new ImageView(avg);
			linearLayout.addView(imageViewDataItem[i]);
		}
		scrollViewData = new ScrollView(avg);
		scrollViewData.setLayoutParams(new AbsoluteLayout.LayoutParams(w2, h2,
				l2, t2));
		scrollViewData.addView(linearLayout);
		layoutData = new AbsoluteLayout(avg);
		layoutData.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, l, t));
		layoutData.addView(imageViewData);
		layoutData.addView(scrollViewData);
		// The data layout is added before the rule layout, so until a tab brings one forward the
		// rule page sits above it.
		avg.absoluteLayout.addView(layoutData);
		// ルール生成
		imageViewRule = new ImageView(avg);
		imageViewRule.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0,
				0));
		imageViewRuleItem = new ImageView(avg);
		scrollViewRule = new ScrollView(avg);
		scrollViewRule.setLayoutParams(new AbsoluteLayout.LayoutParams(w2, h2,
				l2, t2));
		scrollViewRule.addView(imageViewRuleItem);
		layoutRule = new AbsoluteLayout(avg);
		layoutRule.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, l, t));
		layoutRule.addView(imageViewRule);
		layoutRule.addView(scrollViewRule);
		avg.absoluteLayout.addView(layoutRule);
		// 画像生成
		makeDataImage();
		makeRuleImage();
		// ボタン生成
		makeButton();
		// 表示
		layoutData.setVisibility(View.INVISIBLE);
		layoutRule.setVisibility(View.INVISIBLE);
		AlphaAnimation alpha = new AlphaAnimation(0.f, 1.f);
		alpha.setFillAfter(true);
		alpha.setFillEnabled(true);
		alpha.setDuration(500);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				buttonRule.setVisibility(View.VISIBLE);
				buttonBack.setVisibility(View.VISIBLE);
				isAnimation = false;
			}
		});
		layoutData.startAnimation(alpha);
		// 終了
		visible = true;
		isAnimation = true;
		// Starts on the data page, matching the fade just begun.
		page = 1;
	}

	public void hide() {

	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isAnime() {
		return isAnimation;
	}

	/**
	 * Each row is composed at the item image's own pixel size and then scaled once for the screen,
	 * so the draw offsets below are in source pixels.
	 */
	private void makeDataImage() {
		// フラグの読み取り
		int en = avg.localdata.flags.getLocalFlag(11);
		int death = avg.localdata.flags.getLocalFlag(15);
		int clear1 = avg.globaldata.flags.getGlobalFlag(13);
		int clear2 = avg.globaldata.flags.getGlobalFlag(15);
		int clear3 = avg.globaldata.flags.getGlobalFlag(16);
		int name = avg.globaldata.flags.getGlobalFlag(17);
		// データリスト画像の作成
		String datastr = "pda_data2";
		if (en == 0) {
			datastr = "pda_data0";
			if (clear1 != 0) {
				datastr = "pda_data1";
			}
		}
		imageViewData.setImageBitmap(bitmapData = avg.tstorage
				.loadImage(datastr));
		// マスクイメージ取得
		Bitmap mask = avg.tstorage.loadImage("pda_death");
		// アイテムをループ
		for (int i = 0; i < bitmapDataItem.length; i++) {
			// アイテムイメージ読み込み
			Bitmap bmpItem = avg.tstorage.loadImage("pda_data_item" + i);
			// サイズの確定
			int w = (int) (bmpItem.getWidth() * avg.tScreenStatus.magnification);
			int h = (int) (bmpItem.getHeight() * avg.tScreenStatus.magnification);
			// 書き込み用ビットマップの生成
			Bitmap workItem = Bitmap.createBitmap(bmpItem.getWidth(),
					bmpItem.getHeight(), Bitmap.Config.ARGB_8888);
			// 書き込み用キャンバス生成、ビットマップ書き込み
			Canvas canvasItem = new Canvas(workItem);
			canvasItem.drawBitmap(bmpItem, 0.f, 0.f, null);
			bmpItem.recycle();
			// 名前読み込み
			if ((1 << i + 1 & name) > 0) {
				bmpItem = avg.tstorage.loadImage(String.format("pda_name%02d",
						i));
				canvasItem.drawBitmap(bmpItem, 31.f, 57.f, null);
				bmpItem.recycle();
			}
			// データの設定
			String endis = "on";
			if (en != 0) {
				endis = "off";
			}
			if ((1 << i + 1 & clear2) > 0) {
				bmpItem = avg.tstorage.loadImage(String.format("pda_rule%02d_0_%s",
						i, endis));
				canvasItem.drawBitmap(bmpItem, 116.f, 8.f, null);
				bmpItem.recycle();
			}
			if ((1 << i + 1 & clear3) > 0) {
				bmpItem = avg.tstorage.loadImage(String.format("pda_rule%02d_1_%s",
						i, endis));
				canvasItem.drawBitmap(bmpItem, 116.f, 42.f, null);
				bmpItem.recycle();
			}
			// 死亡フラグ読み込み
			if ((1 << i + 1 & death) > 0) {
				canvasItem.drawBitmap(mask, 0.f, 0.f, null);
			}
			// 表示用ビットマップの生成
			bitmapDataItem[i] = Bitmap.createBitmap(w, h,
					Bitmap.Config.ARGB_8888);
			imageViewDataItem[i].setImageBitmap(bitmapDataItem[i]);
			// 表示用キャンバスの生成
			Canvas canvasShow = new Canvas(bitmapDataItem[i]);
			canvasShow.drawBitmap(workItem, new Rect(0, 0, workItem.getWidth(),
					workItem.getHeight()), new Rect(0, 0, bitmapDataItem[i]
					.getWidth(), bitmapDataItem[i].getHeight()), null);
		}
		// The mask is loaded once and shared by all rows, so it is recycled only after the loop.
		mask.recycle();
	}

	/**
	 * The rule list image is scaled by magnification into bitmapRuleItem, which scrolls inside
	 * scrollViewRule.
	 */
	private void makeRuleImage() {
		// ルールリスト画像の作成
		imageViewRule.setImageBitmap(bitmapRule = avg.tstorage
				.loadImage("pda_rule"));
		Bitmap bmpItem = avg.tstorage.loadImage("pda_rule_item");
		bitmapRuleItem = Bitmap.createBitmap(
				(int) (bmpItem.getWidth() * avg.tScreenStatus.magnification),
				(int) (bmpItem.getHeight() * avg.tScreenStatus.magnification),
				Bitmap.Config.ARGB_8888);
		Canvas canvasItem = new Canvas(bitmapRuleItem);
		canvasItem.drawBitmap(bmpItem, new Rect(0, 0, bmpItem.getWidth(),
				bmpItem.getHeight()), new Rect(0, 0, bitmapRuleItem.getWidth(),
				bitmapRuleItem.getHeight()), null);
		imageViewRuleItem.setImageBitmap(bitmapRuleItem);
		bmpItem.recycle();
	}

	/**
	 * Tabs sit at y 30 and x 465, 565 and 665 in canvas units, each 100 wide, so they touch edge
	 * to edge. At magnification 1.5 they are 150x40, and the first starts at left+697.
	 */
	private void makeButton() {
		int w = (int) (100.f * avg.tScreenStatus.magnification);
		int h = (int) (27.f * avg.tScreenStatus.magnification);
		int t = (int) (30.f * avg.tScreenStatus.magnification + avg.tScreenStatus.top);
		int lRule = (int) (465.f * avg.tScreenStatus.magnification + avg.tScreenStatus.left);
		int lData = (int) (565.f * avg.tScreenStatus.magnification + avg.tScreenStatus.left);
		int lBack = (int) (665.f * avg.tScreenStatus.magnification + avg.tScreenStatus.left);
		buttonRule = new Button(avg);
		buttonRule.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, lRule,
				t));
		buttonRule.setBackgroundResource(R.drawable.xml_rule_button);
		// Switches to the rule page: hides all tabs, raises layoutRule and fades it in, then shows
		// the data and back tabs and sets page 0.
		buttonRule.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!isAnimation) {
					AlphaAnimation alpha = new AlphaAnimation(0.f, 1.f);
					alpha.setFillAfter(true);
					alpha.setFillEnabled(true);
					alpha.setDuration(500);
					alpha.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							buttonData.setVisibility(View.VISIBLE);
							buttonBack.setVisibility(View.VISIBLE);
							// The data page is hidden only once the rule page is fully opaque over
							// it.
							layoutData.setVisibility(View.INVISIBLE);
							isAnimation = false;
							page = 0;
						}
					});
					buttonRule.setVisibility(View.INVISIBLE);
					buttonData.setVisibility(View.INVISIBLE);
					buttonBack.setVisibility(View.INVISIBLE);
					isAnimation = true;
					// bringToFront reorders the children of avg.absoluteLayout, so after this the
					// page covers all three tabs.
					layoutRule.bringToFront();
					// The tabs it shows go above it.
					buttonData.bringToFront();
					buttonBack.bringToFront();
					layoutRule.startAnimation(alpha);
				}
			}
		});
		buttonData = new Button(avg);
		buttonData.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, lData,
				t));
		buttonData.setBackgroundResource(R.drawable.xml_data_button);
		// Mirrors the rule tab: raises layoutData and fades it in, then shows the rule and back
		// tabs and sets page 1, leaving layoutRule beneath.
		buttonData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!isAnimation) {
					AlphaAnimation alpha = new AlphaAnimation(0.f, 1.f);
					alpha.setFillAfter(true);
					alpha.setFillEnabled(true);
					alpha.setDuration(500);
					alpha.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							buttonRule.setVisibility(View.VISIBLE);
							buttonBack.setVisibility(View.VISIBLE);
							isAnimation = false;
							page = 1;
						}
					});
					buttonRule.setVisibility(View.INVISIBLE);
					buttonData.setVisibility(View.INVISIBLE);
					buttonBack.setVisibility(View.INVISIBLE);
					isAnimation = true;
					layoutData.bringToFront();
					// The tabs it shows go above it.
					buttonRule.bringToFront();
					buttonBack.bringToFront();
					layoutData.startAnimation(alpha);
				}
			}
		});
		buttonBack = new Button(avg);
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, lBack,
				t));
		buttonBack.setBackgroundResource(R.drawable.xml_back_button);
		// Fades out the current page over 500 ms while the other page drops to zero opacity at
		// once, then tears the overlay down.
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!isAnimation) {
					AlphaAnimation alpha = new AlphaAnimation(1.f, 0.f);
					alpha.setFillAfter(true);
					alpha.setFillEnabled(true);
					alpha.setDuration(500);
					alpha.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							// clear() is posted instead of called here, so the views it removes
							// are torn down after this animation callback returns.
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run() {
									clear();
								}
							});
							avg.tKey.clear();
							avg.tKey.clearKeyCode();
						}
					});
					AlphaAnimation alpha2 = new AlphaAnimation(1.f, 0.f);
					alpha2.setFillAfter(true);
					alpha2.setFillEnabled(true);
					alpha2.setDuration(0);
					buttonRule.setVisibility(View.INVISIBLE);
					buttonData.setVisibility(View.INVISIBLE);
					buttonBack.setVisibility(View.INVISIBLE);
					isAnimation = true;
					// Only the fade on the current page carries the listener, so clear() runs
					// once.
					if (page == 0) {
						layoutRule.startAnimation(alpha);
						layoutData.startAnimation(alpha2);
					} else {
						layoutRule.startAnimation(alpha2);
						layoutData.startAnimation(alpha);
					}
				}
			}
		});
		// Added last, so the tabs start above both page layouts; they stay invisible until a fade
		// ends.
		avg.absoluteLayout.addView(buttonRule);
		avg.absoluteLayout.addView(buttonData);
		avg.absoluteLayout.addView(buttonBack);
		buttonRule.setVisibility(View.INVISIBLE);
		buttonData.setVisibility(View.INVISIBLE);
		buttonBack.setVisibility(View.INVISIBLE);
	}

	public void tick() {
	}

	/**
	 * Bottom-right anchor: l = left + surfaceWidth - 4*mag - w and t = top + surfaceHeight -
	 * 60*mag - h. At magnification 1 that is 91 in from the right edge and 88 up from the bottom.
	 */
	private void createButton() {
		int w = (int) (87.f * avg.tScreenStatus.magnification);
		int h = (int) (28.f * avg.tScreenStatus.magnification);
		int l = (int) (avg.tScreenStatus.left
				+ avg.tScreenStatus.surfaceWidth - 4.f
				* avg.tScreenStatus.magnification - w);
		int t = (int) (avg.tScreenStatus.top
				+ avg.tScreenStatus.surfaceHeight - 60.f
				* avg.tScreenStatus.magnification - h);
		button = new Button(avg);
		button.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, l, t));
		button.setBackgroundResource(R.drawable.xml_pda_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Ignored while the overlay is up; otherwise the skip and auto flags are cleared
				// and the icon mode is set to 0 before show().
				if (!isVisible()) {
					avg.setSkipFlag(false);
					avg.setAutoFlag(false);
					avg.tCanvasDelta.setIconMode(0);
					show();
				}
			}
		});
		avg.absoluteLayout.addView(button);
		button.setVisibility(View.INVISIBLE);

		// layoutUp reuses t, so it sits directly above the button, with its right edge 6 canvas
		// units in from the surface's right.
		w = (int) (129.f * avg.tScreenStatus.magnification);
		h = (int) (20.f * avg.tScreenStatus.magnification);
		l = (int) (avg.tScreenStatus.left
				+ avg.tScreenStatus.surfaceWidth - 6.f
				* avg.tScreenStatus.magnification - w);
		layoutUp = new AbsoluteLayout(avg);
		layoutUp.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, l, t - h));
		layoutUp.setBackgroundResource(R.drawable.pda_show);
		avg.absoluteLayout.addView(layoutUp);
		layoutUp.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only the opener's visibility changes; the overlay is unaffected.
	 */
	public void showButton(boolean flag) {
		button.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Uses setAnimation instead of startAnimation, so the 5 s fade of layoutUp begins on the first
	 * frame that draws it; fill-after leaves it transparent.
	 */
	public void setUp() {
		AlphaAnimation alpha = new AlphaAnimation(1.f, 0.f);
		alpha.setFillAfter(true);
		alpha.setFillEnabled(true);
		alpha.setDuration(5000);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		layoutUp.setAnimation(alpha);
	}
}
