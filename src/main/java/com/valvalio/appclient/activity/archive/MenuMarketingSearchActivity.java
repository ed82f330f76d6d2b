/*
 * Collects marketing-offer search criteria and hands them to MenuMarketingListActivity as intent
 * extras. Three checkboxes gate three lower/upper range pairs and one extra count field; tapping a
 * field opens a pick list through createDialog, which records the choice and, for a lower bound,
 * builds the matching upper-bound list with getItems and unlocks it. On search, checkData calls
 * getData to reread every text view, maps the placeholder to an empty string, and blocks the
 * search when a checked category has neither bound. The iFItems_* flags are the shared state that
 * keeps an upper-bound dialog closed until its lower bound has been picked.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuMarketingSearchActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {
	private CheckBox chkLan, chkItv, chkCellPhone;
	private Button btnSerach;
	private TextView tv_1, tv_1_1, tv_2, tv_2_2, tv_3, tv_3_3, tv_4;
	private String item_1, item_2, item_3, item_4;
	private String[] items_1, items_1_1, items_2, items_2_2, items_3, items_3_3,
			items_4;
	/**
	 * Upper-bound unlock flags for the three ranges; createDialog sets one to true when its lower
	 * bound is chosen, and they are never reset to false.
	 */
	private Boolean iFItems_1_1 = false, iFItems_2_2 = false,
			iFItems_3_3 = false;

	/**
	 * Criteria values sent as extras; an empty string means "not chosen", so the receiving screen
	 * gets either a list label or "".
	 */
	private String needLanDurationMin = "", needLanDurationMax = "",
			needMobileDurationMin = "", needMobileDurationMax = "",
			needMobileFlueMax = "", needMobileFlueMin = "", needItvQty = "";
	/**
	 * Index of the chosen lower bound in each range's list, used to cut the upper-bound list that
	 * follows it.
	 */
	private int item_tv_1, item_tv_2, item_tv_3;
	private RelativeLayout imageView_show, imageView_search, imageView_home,
			imageView_more;
	private LinearLayout iv_show_z, iv_search_z, iv_home_z, iv_set_z;
	private ImageView iv_show_l, iv_show_r, iv_show_z_c, iv_set_l, iv_set_r,
			iv_set_z_c, iv_search_l, iv_search_r, iv_search_z_c, iv_home_l,
			iv_home_r, iv_home_z_c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.menumarketing_serach);
		init();
		initMenu(this, 2);
	}

	private void init() {
		chkLan = (CheckBox) findViewById(R.id.chkLan);
		chkCellPhone = (CheckBox) findViewById(R.id.chkCellPhone);
		chkItv = (CheckBox) findViewById(R.id.chkItv);
		btnSerach = (Button) findViewById(R.id.btnSerach);
		btnSerach.setOnClickListener(clickListener);

		chkLan.setOnCheckedChangeListener(checkedChangeListener);
		chkItv.setOnCheckedChangeListener(checkedChangeListener);
		chkCellPhone.setOnCheckedChangeListener(checkedChangeListener);

		tv_1 = (TextView) this.findViewById(R.id.tv_1);
		tv_2 = (TextView) this.findViewById(R.id.tv_2);
		tv_3 = (TextView) this.findViewById(R.id.tv_3);
		tv_4 = (TextView) this.findViewById(R.id.tv_4);

		tv_1_1 = (TextView) this.findViewById(R.id.tv_1_1);
		tv_2_2 = (TextView) this.findViewById(R.id.tv_2_2);
		tv_3_3 = (TextView) this.findViewById(R.id.tv_3_3);

		// Options are kept as comma-separated strings and split into arrays; a dialog's "which"
		// index points into these arrays, so the order here is the order shown. The last entries
		// are open-ended labels rather than plain numbers.
		item_1 = "30,60,90,120,240,不限时";
		item_2 = "50,100,150,200,200以上";
		item_3 = "30M,60M,120M,200M,300M,400M以上";
		item_4 = "0,1,2";

		items_1 = item_1.split(",");
		items_2 = item_2.split(",");
		items_3 = item_3.split(",");
		items_4 = item_4.split(",");

		this.tv_1.setOnClickListener(clickListener);
		this.tv_1_1.setOnClickListener(clickListener);
		this.tv_2.setOnClickListener(clickListener);
		this.tv_2_2.setOnClickListener(clickListener);

		this.tv_3.setOnClickListener(clickListener);
		this.tv_3_3.setOnClickListener(clickListener);

		this.tv_4.setOnClickListener(clickListener);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnSerach:
				// checkData both refreshes the need* fields from the text views and validates
				// them, so the extras below always reflect what is on screen.
				Boolean checked = checkData();
				System.out.println("checkData:"
						+ String.valueOf(checked));
				if (checked) {

					Intent intent = new Intent(MenuMarketingSearchActivity.this,
							MenuMarketingListActivity.class);
					intent.putExtra("chkLan", chkLan.isChecked());
					intent.putExtra("chkItv", chkItv.isChecked());
					intent.putExtra("chkCellPhone", chkCellPhone.isChecked());

					intent.putExtra("needLanDurationMin", needLanDurationMin);
					intent.putExtra("needLanDurationMax", needLanDurationMax);

					intent.putExtra("needMobileDurationMin",
							needMobileDurationMin);
					intent.putExtra("needMobileDurationMax",
							needMobileDurationMax);

					intent.putExtra("needMobileFlueMax", needMobileFlueMax);
					intent.putExtra("needMobileFlueMin", needMobileFlueMin);
					intent.putExtra("needItvQty", needItvQty);

					startActivity(intent);
				}
				break;
			case R.id.tv_1:
				if (chkLan.isChecked()) {
					createDialog(items_1, tv_1, 0, true);
				} else {
					ToastUtil
							.showShortToast(MenuMarketingSearchActivity.this, "请勾选是否需要宽带");
				}
				break;
			// Upper-bound fields skip the checkbox test; createDialog instead refuses them with a
			// "pick the lower bound first" toast until the iFItems flag is set.
			case R.id.tv_1_1:
				createDialog(items_1_1, tv_1_1, -1, iFItems_1_1);
				break;
			case R.id.tv_2_2:
				createDialog(items_2_2, tv_2_2, -2, iFItems_2_2);
				break;
			case R.id.tv_3_3:
				createDialog(items_3_3, tv_3_3, -3, iFItems_3_3);
				break;
			case R.id.tv_2:
				if (chkItv.isChecked()) {
					createDialog(items_2, tv_2, 1, true);
				} else {
					ToastUtil.showShortToast(MenuMarketingSearchActivity.this,
							"请勾选是否需要ITV");
				}
				break;
			case R.id.tv_3:
				if (chkCellPhone.isChecked()) {
					createDialog(items_3, tv_3, 2, true);
				} else {
					ToastUtil.showShortToast(MenuMarketingSearchActivity.this,
							"请勾选是否需要手机");
				}
				break;
			// The count field is gated by the same checkbox as the tv_3 range, not by a checkbox
			// of its own.
			case R.id.tv_4:
				if (chkCellPhone.isChecked()) {
					createDialog(items_4, tv_4, 3, true);
				} else {
					ToastUtil.showShortToast(MenuMarketingSearchActivity.this,
							"请勾选是否需要手机");
				}

				break;
			}
		}
	};

	private void getData() {
		needLanDurationMin = tv_1.getText().toString().trim();
		needLanDurationMax = tv_1_1.getText().toString().trim();

		needMobileDurationMin = tv_2.getText().toString().trim();
		needMobileDurationMax = tv_2_2.getText().toString().trim();

		needMobileFlueMin = tv_3.getText().toString().trim();
		needMobileFlueMax = tv_3_3.getText().toString().trim();

		needItvQty = tv_4.getText().toString().trim();

		// A text view still showing the placeholder counts as unset; clearing it here lets
		// checkData test for emptiness alone.
		if ("请选择".equals(needLanDurationMin)) {
			needLanDurationMin = "";
		}
		if ("请选择".equals(needLanDurationMax)) {
			needLanDurationMax = "";
		}
		if ("请选择".equals(needMobileDurationMin)) {
			needMobileDurationMin = "";
		}
		if ("请选择".equals(needMobileDurationMax)) {
			needMobileDurationMax = "";
		}

		if ("请选择".equals(needMobileFlueMin)) {
			needMobileFlueMin = "";
		}
		if ("请选择".equals(needMobileFlueMax)) {
			needMobileFlueMax = "";
		}

		if ("请选择".equals(needItvQty)) {
			needItvQty = "";
		}
	}

	/**
	 * Runs every category check without returning early, so several toasts can queue up on one
	 * tap; the result is false if any checked category failed.
	 */
	private Boolean checkData() {
		Boolean flag = true;
		getData();

		if (chkLan.isChecked()) {
			
			System.out.println("needLanDurationMin 1:"+needLanDurationMin);
			System.out.println("needLanDurationMax 1:"+needLanDurationMax);
			
			// One bound is enough: the check fails only when both min and max are empty. The count
			// field is never validated.
			if ("".equals(needLanDurationMax)
					&& "".equals(needLanDurationMin)) {
				ToastUtil
						.showShortToast(MenuMarketingSearchActivity.this, "请选择宽带");
				flag = false;
				System.out.println("1");
			} else {
				System.out.println("2");
			}
		}
		if (chkItv.isChecked()) {
			
			System.out.println("needMobileDurationMin 1:"+needMobileDurationMin);
			System.out.println("needMobileDurationMax 1:"+needMobileDurationMax);
			
			if ("".equals(needMobileDurationMax)
					&& "".equals(needMobileDurationMin)) {
				ToastUtil.showShortToast(MenuMarketingSearchActivity.this,
						"请选择ITV");
				System.out.println("3");
				flag = false;
			} else {
				System.out.println("4");
			}
		}
		if (chkCellPhone.isChecked()) {
			
			System.out.println("needMobileFlueMax 1:"+needMobileFlueMax);
			System.out.println("needMobileFlueMin 1:"+needMobileFlueMin);
			System.out.println("needItvQty 1:"+needItvQty);
			
			
			if ("".equals(needMobileFlueMax)
					&& "".equals(needMobileFlueMin)) {
				ToastUtil.showShortToast(MenuMarketingSearchActivity.this,
						"请选择手机");
				flag = false;
				System.out.println("5");
			} else {
				System.out.println("6");
			}
		}
		return flag;
	}

	private CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.chkLan:
				break;
			case R.id.chkItv:
				break;
			case R.id.chkCellPhone:
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// ApplicationGlobal.isFinishing acts as an app-wide exit signal: any activity resumed
		// after it is set closes and ends the process.
		if (ApplicationGlobal.isFinishing) {
			this.finish();
			System.exit(0);
		}
	}

	/**
	 * i selects what the chosen item updates: 0, 1 and 2 are lower bounds, 3 is the count, and -1,
	 * -2 and -3 are the matching upper bounds. ifItem false shows a toast instead of the dialog.
	 */
	private void createDialog(final String[] items, final TextView tv,
			final int i, Boolean ifItem) {
		if (ifItem) {
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv.setText(items[which]);
							// Picking a new lower bound invalidates the old upper bound, so the
							// upper text view goes back to the placeholder, its value is cleared,
							// and its list is rebuilt from the options after this one.
							if (i == 0) {
								item_tv_1 = which;
								items_1_1 = MenuMarketingSearchActivity.this
										.getItems(items_1, item_tv_1);
								iFItems_1_1 = true;
								tv_1_1.setText("请选择");
								needLanDurationMax = "";
								needLanDurationMin = items_1[which];

							} else if (i == 1) {
								item_tv_2 = which;
								items_2_2 = MenuMarketingSearchActivity.this
										.getItems(items_2, item_tv_2);
								iFItems_2_2 = true;
								tv_2_2.setText("请选择");
								needMobileDurationMax = "";
								needMobileDurationMin = items_2[which];

							} else if (i == 2) {
								item_tv_3 = which;
								items_3_3 = MenuMarketingSearchActivity.this
										.getItems(items_3, item_tv_3);
								iFItems_3_3 = true;
								tv_3_3.setText("请选择");
								needMobileFlueMax = "";

								needMobileFlueMin = items_3[which];
							} else if (i == 3) {

								needItvQty = items_4[which];
							} 
							else if (i == -1) {

								// items_1_1 is the trimmed list built by getItems, so "which"
								// indexes that list and not items_1.
								needLanDurationMax = items_1_1[which];
							}
							else if (i == -2) {

								needMobileDurationMax = items_2_2[which];
							}
							else if (i == -3) {

								needMobileFlueMax = items_3_3[which];
							}
						}
					}).show();
		} else {
			ToastUtil.showShortToast(MenuMarketingSearchActivity.this, "请先选择下限");
		}
	}

	/**
	 * Returns the options after item_tv. For example, with items_1 (6 entries) and item_tv 1
	 * ("60"), entries 0 and 1 are removed, leaving 90, 120, 240 and the open-ended label. When
	 * item_tv is the last index, one fewer entry is removed, so only the last label remains and
	 * the list is never empty.
	 */
	private String[] getItems(String[] items, int item_tv) {
		List<String> list = new ArrayList<String>();
		int i = 0;
		for (i = 0; i < items.length; i++) {
			list.add(items[i]);
		}

		if (item_tv != items.length - 1) {
			for (i = 0; i <= item_tv; i++) {
				list.remove(0);
			}
		} else {
			for (i = 0; i < item_tv; i++) {
				list.remove(0);
			}
		}

		// toArray allocates a larger array when the list has more than one element, so the size-1
		// seed only sets the element type.
		return list.toArray(new String[1]);
	}

}
