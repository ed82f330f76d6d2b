/*
 * Shows the details of one business opportunity record, which arrives as a map under the "mdata"
 * extra of the launching Intent. onCreate sets the layout and calls init, which binds the views
 * and wires two buttons; it then renders the map's values as star images, score, price, address
 * label, phones, network labels and message. The map field is shared with the click handlers,
 * which pass it to a map screen or hand selected values to a follow-up screen. If no map arrives,
 * init never runs and the layout stays as inflated, with no buttons wired.
 */
package com.valvalio.appclient.activity.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;
import com.valvalio.appclient.tools.SerializableMap;

public class BusinessOpportunityDetailActivity extends JSONWadeActivity {

	TextView NAME;
	TextView STAR;
	TextView PRICE;
	TextView ADDRESS;
	TextView t_ADDRESS;
	TextView PHONE;
	TextView TISCT;
	TextView MISCT;
	TextView msg;

	LinearLayout liner_star;

	ImageView star1;
	ImageView star2;
	ImageView star3;
	ImageView star4;
	ImageView star5;

	LinearLayout lmap;
	LinearLayout follow;

	/**
	 * Record taken from the Intent; onCreate reads it once and both click listeners read it again
	 * at click time.
	 */
	SerializableMap map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_opportunity_list_detail_activity);

		// The extras are expected to be present, since get is called on the bundle without a null
		// check.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		map = (SerializableMap) bundle.get("mdata");
		if (map != null) {

			// init must run after setContentView, because findViewById searches the layout set
			// there.
			init();
			NAME.setText(map.get("NAME").toString());
			// STAR is a score out of 10; each star image shows two points
			switch ((Integer) map.get("STAR")) {
			case 1:
				star1.setImageResource(R.drawable.halfstar);
				star2.setImageResource(R.drawable.zerostar);
				star3.setImageResource(R.drawable.zerostar);
				star4.setImageResource(R.drawable.zerostar);
				star5.setImageResource(R.drawable.zerostar);
				break;
			case 2:
				star1.setImageResource(R.drawable.fullstar);
				star2.setImageResource(R.drawable.zerostar);
				star3.setImageResource(R.drawable.zerostar);
				star4.setImageResource(R.drawable.zerostar);
				star5.setImageResource(R.drawable.zerostar);
				break;
			case 3:
				star1.setImageResource(R.drawable.fullstar);
				star2.setImageResource(R.drawable.halfstar);
				star3.setImageResource(R.drawable.zerostar);
				star4.setImageResource(R.drawable.zerostar);
				star5.setImageResource(R.drawable.zerostar);
				break;
			case 4:
				star1.setImageResource(R.drawable.fullstar);
				star2.setImageResource(R.drawable.fullstar);
				star3.setImageResource(R.drawable.zerostar);
				star4.setImageResource(R.drawable.zerostar);
				star5.setImageResource(R.drawable.zerostar);
				break;
			case 5:
				star1.setImageResource(R.drawable.fullstar);
				star2.setImageResource(R.drawable.fullstar);
				star3.setImageResource(R.drawable.halfstar);
				star4.setImageResource(R.drawable.zerostar);
				star5.setImageResource(R.drawable.zerostar);
				break;
			case 6:
				star1.setImageResource(R.drawable.fullstar);
				star2.setImageResource(R.drawable.fullstar);
				star3.setImageResource(R.drawable.fullstar);
				star4.setImageResource(R.drawable.zerostar);
				star5.setImageResource(R.drawable.zerostar);
				break;
			case 7:
				star1.setImageResource(R.drawable.fullstar);
				star2.setImageResource(R.drawable.fullstar);
				star3.setImageResource(R.drawable.fullstar);
				star4.setImageResource(R.drawable.halfstar);
				star5.setImageResource(R.drawable.zerostar);
				break;
			case 8:
				star1.setImageResource(R.drawable.fullstar);
				star2.setImageResource(R.drawable.fullstar);
				star3.setImageResource(R.drawable.fullstar);
				star4.setImageResource(R.drawable.fullstar);
				star5.setImageResource(R.drawable.zerostar);
				break;
			case 9:
				star1.setImageResource(R.drawable.fullstar);
				star2.setImageResource(R.drawable.fullstar);
				star3.setImageResource(R.drawable.fullstar);
				star4.setImageResource(R.drawable.fullstar);
				star5.setImageResource(R.drawable.halfstar);
				break;
			case 10:
				star1.setImageResource(R.drawable.fullstar);
				star2.setImageResource(R.drawable.fullstar);
				star3.setImageResource(R.drawable.fullstar);
				star4.setImageResource(R.drawable.fullstar);
				star5.setImageResource(R.drawable.fullstar);
				break;
			// Any score outside 1 to 10, including 0, shows five empty stars.
			default:
				star1.setImageResource(R.drawable.zerostar);
				star2.setImageResource(R.drawable.zerostar);
				star3.setImageResource(R.drawable.zerostar);
				star4.setImageResource(R.drawable.zerostar);
				star5.setImageResource(R.drawable.zerostar);
			}
			// Dividing by 2d keeps the half point: STAR 7 becomes 3.5 and displays as "3.5分".
			double startPoint = (Integer) map.get("STAR") / 2d;
			STAR.setText(startPoint + "分");

			// A price of 0 hides the price view. For example, PRICE 80 shows "￥ 80/人".
			if (((Integer) map.get("PRICE")).intValue() == 0) {
				PRICE.setVisibility(View.GONE);
			} else {
				PRICE.setVisibility(View.VISIBLE);
				PRICE.setText("￥ " + map.get("PRICE").toString() + "/人");
			}

			// STYPE "2" hides the star row and labels the address as a company address; any other
			// value shows the stars and a shop address label.
			if ("2".equals(map.get("STYPE").toString())) {
				liner_star.setVisibility(View.GONE);
				t_ADDRESS.setText("公司地址");
			} else {
				liner_star.setVisibility(View.VISIBLE);
				t_ADDRESS.setText("店铺地址");
			}

			ADDRESS.setText(map.get("ADDRESS").toString());

			// With PHONE2 empty only PHONE1 is shown; otherwise both are joined with a semicolon,
			// as in "a;b".
			if ("".equals(map.get("PHONE2").toString())) {
				PHONE.setText(map.get("PHONE1").toString());
			} else {
				PHONE.setText(map.get("PHONE1").toString() + ";" + map.get("PHONE2").toString());
			}

			// TISCT 0 and 2 each show their own landline label, and any other value hides the
			// view. MISCT below follows the same rule for mobile.
			if ((Integer) map.get("TISCT") == 0) {
				TISCT.setVisibility(View.VISIBLE);
				TISCT.setText("他网固话");
			} else if ((Integer) map.get("TISCT") == 2) {
				TISCT.setVisibility(View.VISIBLE);
				TISCT.setText("未知固话");
			} else {
				TISCT.setVisibility(View.GONE);
			}

			if ((Integer) map.get("MISCT") == 0) {
				MISCT.setVisibility(View.VISIBLE);
				MISCT.setText("他网移动");
			} else if ((Integer) map.get("MISCT") == 2) {
				MISCT.setVisibility(View.VISIBLE);
				MISCT.setText("未知移动");
			} else {
				MISCT.setVisibility(View.GONE);
			}

			// "".endsWith(x) is true only when x is empty, so the message view is hidden exactly
			// when MSG is an empty string.
			if ("".endsWith(map.get("MSG").toString())) {
				msg.setVisibility(View.GONE);
			} else {
				msg.setText(map.get("MSG").toString());
			}
		}
	}

	/**
	 * Looks up every view by id and attaches the two click listeners, which capture the activity's
	 * map field rather than a copy of its values.
	 */
	private void init() {

		NAME = (TextView) findViewById(R.id.NAME);
		STAR = (TextView) findViewById(R.id.STAR);
		PRICE = (TextView) findViewById(R.id.PRICE);
		ADDRESS = (TextView) findViewById(R.id.ADDRESS);
		t_ADDRESS = (TextView) findViewById(R.id.T_ADDRESS);
		PHONE = (TextView) findViewById(R.id.PHONE);
		TISCT = (TextView) findViewById(R.id.TISCT);
		MISCT = (TextView) findViewById(R.id.MISCT);
		msg = (TextView) findViewById(R.id.msg);

		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);

		liner_star = (LinearLayout) findViewById(R.id.liner_star);
		
		lmap=(LinearLayout) findViewById(R.id.map);
		follow=(LinearLayout) findViewById(R.id.follow);
		
		lmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), BusinessOpportunityMapActivity.class);
				Bundle bundle = new Bundle(); // 创建Bundle对象
				// The whole record is handed on as a Parcelable under "current" for the map
				// screen.
				bundle.putParcelable("current", map);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跟进
				Intent intent = new Intent(getApplicationContext(),SweepFloorActivity.class);
				// GRID_ID must be stored as a Long for this cast to succeed. Grid id and name, the
				// customer name and the first phone are the only values passed to the follow-up
				// screen.
				intent.putExtra("gridId", (Long)map.get("GRID_ID"));
				intent.putExtra("gridName", map.get("GRID_NAME").toString());
				intent.putExtra("custname", map.get("NAME").toString());
				intent.putExtra("phone", map.get("PHONE1").toString());
				startActivity(intent);
			}
		});
	}

}
