/*
 * Turns a JSON array of report rows into an AChartEngine chart view, choosing the chart by the
 * query-type string passed to executeView. Pie branches read the first row into a value array and
 * hand it to getPieChartView, which pairs each value with a colour by index. Bar branches either
 * fill series arrays inline or call a private build method, then pass titles, colours, series and
 * X labels to one of the getBarChartView variants. Those variants differ in axis range, label
 * alignment and angle, bar width and panning. The build methods reach the chart calls only through
 * the fields xLabel, values and yMax, so in each branch the builder has to run before the chart
 * method that reads them. A row that fails to parse is printed and skipped, leaving zeros where
 * its values were not read.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.view.View;

import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表工具
 * 默认柱状图
 */
public class ChartUtil extends AbstractDemoChart{
	/**
	 * Four series colours shared by the two stacked distribution charts; index n colours series n,
	 * so the four titles in those branches pair with these entries by position.
	 */
	private static int[] COLORS = new int[] { Color.parseColor("#2176BF"), Color.parseColor("#DEC988"),Color.parseColor("#FF6458"), Color.parseColor("#4B4B4B") };
    private GraphicalView mChartView;
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    /**
     * Name and description handed back unchanged by getName and getDesc; the no-argument
     * constructor leaves both null.
     */
    private String name;
    private String desc;
    
    /**
     * Axis top for the bar charts, set by each build method to the largest value it read. Most
     * builders start their running maximum at 0 and only raise it, so all-negative or unreadable
     * data gives 0, never a negative top; buildMobileLoffen instead takes the larger of its two
     * values, which may be negative. Many branches of executeView then lift it to a floor of 10 or
     * 100, and the IncomingRate branch rescales it.
     */
    private Double yMax = 0.0;
    /**
     * X-axis labels written by the builders, either one per row or two fixed names. It is null
     * until a builder runs, and the chart methods loop over its length, so any branch that passes
     * xLabel needs its builder called first.
     */
    private String[] xLabel = null;
    /**
     * Bar series read by the chart methods, one double[] per series in legend order, each indexed
     * by X position. The five builders that call clear() (ranking, health, arrears grid,
     * compensation cost, contract) start from an empty list; the others append after whatever an
     * earlier call on this same instance left in it.
     */
    private List<double[]> values = new ArrayList<double[]>();

    public ChartUtil() {
    }
    
    public ChartUtil(String name,String desc){
    	this.name = name;
    	this.desc = desc;
    }
    
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDesc() {
		return this.desc;
	}

	@Override
	public Intent executeIntent(Context context, LoginInfo loginInfo,JSONArray datas, String QType) throws Exception {
		return null;
	}

	/**
	 * Picks a chart by QType and returns its view, or null when QType is null or matches no
	 * branch. Most branches read fields of datas by fixed names; a field that is missing or not a
	 * number raises an exception that is printed, leaving 0 in its slot. The context goes straight
	 * through to ChartFactory.
	 */
	@Override   
	public View executeView(Context context, LoginInfo loginInfo,JSONArray datas, String QType) {
		// Both locals stay null unless a branch assigns them; value is used only by the pie
		// branches.
		View chartView = null;
		double[] value = null;
		//智能手机价格分布柱形图
		if("smartphonePriceDistribute".equals(QType)){
			// Legend titles pair by index with the four arrays below: the first labels
			// upperRating, the second lowMiddleRating, the third upMiddleRating and the fourth
			// lowRating.
			String[] titles = new String[] { ">3000", "700-1200","1200-3000", "<700" };  
			// This local list hides the values field, so this chart does not see or change
			// anything the build methods stored.
			List<double[]> values = new ArrayList<double[]>();  
			// Each array has one slot per row, so bar i of every series comes from row i; Java
			// zero-fills them, and that 0 is what a row shows when its parsing fails.
			double[] BambooBarvalues1 = new double[datas.length()];    //对应每个值
			double[] BambooBarvalues2 = new double[datas.length()];    //对应每个值
			double[] BambooBarvalues3 = new double[datas.length()];    //对应每个值
			double[] BambooBarvalues4 = new double[datas.length()];    //对应每个值
			for(int i=0;i<datas.length();i++){
				// One try covers all four fields of a row, so a failure on the third field keeps
				// the first two parsed values and leaves the third and fourth at 0 for that row;
				// the loop then moves on to the next row.
				try {
					BambooBarvalues1[i] = Double.parseDouble(datas.getJSONObject(i).getString("upperRating"));
					BambooBarvalues2[i] = Double.parseDouble(datas.getJSONObject(i).getString("lowMiddleRating"));
					BambooBarvalues3[i] = Double.parseDouble(datas.getJSONObject(i).getString("upMiddleRating"));
					BambooBarvalues4[i] = Double.parseDouble(datas.getJSONObject(i).getString("lowRating"));
					
					LogUtil.e("smartphonePriceDistribute", "BambooBarvalues1["+i+"]="+BambooBarvalues1[i]);
					LogUtil.e("smartphonePriceDistribute", "BambooBarvalues2["+i+"]="+BambooBarvalues2[i]);
					LogUtil.e("smartphonePriceDistribute", "BambooBarvalues3["+i+"]="+BambooBarvalues3[i]);
					LogUtil.e("smartphonePriceDistribute", "BambooBarvalues4["+i+"]="+BambooBarvalues4[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The adding order sets the series order and must match titles and COLORS; reordering
			// these four lines swaps legend entries and colours.
			values.add(BambooBarvalues1);   
			values.add(BambooBarvalues2);
			values.add(BambooBarvalues3);
			values.add(BambooBarvalues4);
			// Draws one bar per row with the four rating bands as its segments.
			chartView = getBarChartViewForBamboo(context,COLORS,titles,values);
		}else if("bandRateDistribute".equals(QType)){  //宽带速率分布
			// Same layout as the price chart: the titles pair by index with upperRating,
			// lowMiddleRating, upMiddleRating and lowRating, read from the same field names.
			String[] titles = new String[] { ">20M", "4M-8M","8M-20M", "<4M" };  
			List<double[]> values = new ArrayList<double[]>();  
			double[] BambooBarvalues1 = new double[datas.length()];    //对应每个值
			double[] BambooBarvalues2 = new double[datas.length()];    //对应每个值
			double[] BambooBarvalues3 = new double[datas.length()];    //对应每个值
			double[] BambooBarvalues4 = new double[datas.length()];    //对应每个值
			for(int i=0;i<datas.length();i++){
				try {
					BambooBarvalues1[i] = Double.parseDouble(datas.getJSONObject(i).getString("upperRating"));
					BambooBarvalues2[i] = Double.parseDouble(datas.getJSONObject(i).getString("lowMiddleRating"));
					BambooBarvalues3[i] = Double.parseDouble(datas.getJSONObject(i).getString("upMiddleRating"));
					BambooBarvalues4[i] = Double.parseDouble(datas.getJSONObject(i).getString("lowRating"));
					
					LogUtil.e("bandRateDistribute", "BambooBarvalues1["+i+"]="+BambooBarvalues1[i]);
					LogUtil.e("bandRateDistribute", "BambooBarvalues2["+i+"]="+BambooBarvalues2[i]);
					LogUtil.e("bandRateDistribute", "BambooBarvalues3["+i+"]="+BambooBarvalues3[i]);
					LogUtil.e("bandRateDistribute", "BambooBarvalues4["+i+"]="+BambooBarvalues4[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			values.add(BambooBarvalues1);   
			values.add(BambooBarvalues2);
			values.add(BambooBarvalues3);
			values.add(BambooBarvalues4);
			// Uses the shared COLORS and the same stacked chart method as the price distribution.
			chartView = getBarChartViewForBamboo(context,COLORS,titles,values);
		}
		//营业网点（含代理商）一体化网点管理图形化（饼状图）
		else if("subStationShiftInOut".equals(QType)){  //网点分析（移动入网与移动离网人数）
			String[] filednames = new String[]{"移入","移出"};
			// With no first row, or a field in it that is missing or not a number, every slice stays 0.
			value = new double[filednames.length];
			try {
				value = new double[]{Double.parseDouble(datas.getJSONObject(0).getString("shiftIn")),Double.parseDouble(datas.getJSONObject(0).getString("shiftOut"))};
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Two colours for the two slices; colours, values and filednames pair by index, so all
			// three arrays need the same length.
			int[] pieScopeColors = new int[]{Color.parseColor("#2176BF"), Color.parseColor("#DEC988")};
			chartView = getPieChartView(context, value, pieScopeColors, filednames);
		}else if("QSmartSalesAFlow".equals(QType)){  //智能机销售分布
			String[] filednames = new String[]{"4G智能机","3G智能机","3G非智能机","2G智能机"};
			value = new double[filednames.length];
			try {
				// optString with a default of "0" turns a missing field into a 0 slice instead of
				// an exception. A present but non-numeric field still throws
				// NumberFormatException, and then the whole array stays at the zeros set just
				// above, because the new array is assigned only after all four parses succeed. An
				// empty datas throws JSONException from getJSONObject(0), also leaving all zeros.
				value = new double[]{ Double.parseDouble(datas.getJSONObject(0).optString("smart4g","0")),  Double.parseDouble(datas.getJSONObject(0).optString("smart3g","0")),  Double.parseDouble(datas.getJSONObject(0).optString("smartn3g","0")),  Double.parseDouble(datas.getJSONObject(0).optString("smart2g","0"))};
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int[] pieScopeColors = new int[]{ Color.parseColor("#33FF00"),Color.parseColor("#FFFF00"), Color.parseColor("#2176BF"), Color.parseColor("#DEC988")};
			chartView = getPieChartView(context, value, pieScopeColors, filednames);
		}
		else if("costAnalysis".equals(QType)){  //网点分析（成本分析）
			// A cost that is not a number leaves every slice 0.
			value = new double[4];
			try {
				// With no rows the pie is drawn as four equal slices of 1 rather than four zeros.
				if(datas.length()>0){
					value = new double[]{Double.parseDouble(StringUtil.getJsonString(datas.getJSONObject(0),"terminalCosts","0")),Double.parseDouble(StringUtil.getJsonString(datas.getJSONObject(0),"developmentRemuneration","0")),Double.parseDouble(StringUtil.getJsonString(datas.getJSONObject(0),"maintainRemuneration","0")),Double.parseDouble(StringUtil.getJsonString(datas.getJSONObject(0),"otherCosts", "0"))};
				}else{
					value = new double[]{Double.parseDouble("1"),Double.parseDouble("1"),Double.parseDouble("1"),Double.parseDouble("1")};
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Labels embed the amounts through double-to-string conversion, so a terminalCosts of
			// "250" shows as "终端:250.0". They are built after the try, so they show whichever
			// array survived: the parsed one, the four ones, or the zeros.
			String[] filednames = new String[]{"终端:"+value[0],"发展:"+value[1],"保有:"+value[2],"其他:"+value[3]};
			int[] pieScopeColors = new int[]{Color.parseColor("#2176BF"), Color.parseColor("#DEC988"),Color.parseColor("#FF6458"),Color.parseColor("#4B4B4B")};
			chartView = getPieChartView(context, value, pieScopeColors, filednames);
		}
		else if("bandReachRate".equals(QType)){  //宽带到达率
			String[] filednames = new String[]{"政企","公众"};
			value = new double[filednames.length];
			try {
				// Reads only the first row; an empty datas or a non-numeric field leaves both
				// slices at 0.
				value = new double[]{Double.parseDouble(datas.getJSONObject(0).getString("enterpriceReachNum")),Double.parseDouble(datas.getJSONObject(0).getString("publicReachNum"))};
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int[] pieScopeColors = new int[]{Color.parseColor("#2176BF"), Color.parseColor("#DEC988")};
			chartView = getPieChartView(context, value, pieScopeColors, filednames);
		}
		else if("smartphoneReachRate".equals(QType)){  //智能机到达率
			String[] filednames = new String[]{"智能机","3G机","2G机"};
			value = new double[filednames.length];
			try {
				// Three fields of the first row feed three slices in the order of filednames; if
				// any one fails, all three stay at 0 because the new array is assigned only after
				// every parse succeeds.
				value = new double[]{Double.parseDouble(datas.getJSONObject(0).getString("smartphoneReachNum")),Double.parseDouble(datas.getJSONObject(0).getString("threeGReachNum")),Double.parseDouble(datas.getJSONObject(0).getString("twoGReachNum"))};
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int[] pieScopeColors = new int[]{Color.parseColor("#2176BF"), Color.parseColor("#DEC988"),Color.parseColor("#FF6458")};
			chartView = getPieChartView(context, value, pieScopeColors, filednames);
		}
		else if("contractNewDevelopView".equals(QType)){ //合约新装发展(柱形图)
			// One colour for the single series named by titles.
			int[] pieScopeColors = new int[]{Color.BLUE};
			String[] titles = new String[]{"新装发展"};
			// This builder clears values before adding its array, so the chart shows only this
			// call's data.
			buildContractDevelopData(datas);
			// This local XYMultipleSeriesRenderer hides the DefaultRenderer field of the same name
			// for the rest of the branch.
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			mRenderer.setClickEnabled(true);												   //点击事件
			// yMax from the builder goes in with no floor, so an all-zero result passes 0.
			setChartSettings(mRenderer, "", "", "", 0.3, 6, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context, mRenderer, titles, values, xLabel);
		}
		else if("contractDownDevelopView".equals(QType)){ //合约落地发展(柱形图)
			int[] pieScopeColors = new int[]{Color.BLUE};
			String[] titles = new String[]{"落地发展"};
			// Same flow as the new-install branch above; only the series title differs.
			buildContractDevelopData(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			mRenderer.setClickEnabled(true);												   //点击事件
			setChartSettings(mRenderer, "", "", "", 0.3, 6, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context, mRenderer, titles, values, xLabel);
		}
		else if("houseBandPerUserWidthRate".equals(QType)){    //每用户占有宽带率
			String[] titles = new String[] { "-当前区域", "-全区" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF"), Color.parseColor("#DEC988")};
			
			buildHouseBandPerUserWidthRate(datas);
			// Floor of 10 on the axis top: a maximum of 6.5 is drawn against 10, a maximum of 42
			// against 42.
			if(yMax > 10){
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,10.0);
			}
		}
		else if("ManageChangeAllUser".equals(QType)){    //用户变动概况 ，有趋势分析柱形图
			int[] pieScopeColors = new int[] {Color.parseColor("#2176BF")};
			String[] titles = new String[] { "用户变动分析"};
			
			buildManageChangeAllUser(datas);
			// Floor of 100 here: a maximum of 35 is drawn against 100, one of 250 against 250.
			// getBarChartView4 hides the numeric Y labels and tilts the X labels.
			if(yMax > 100){
				chartView = getBarChartView4(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartView4(context,pieScopeColors, titles, values, xLabel,100.0);
			}
		}
		else if("houseBandPerUserWidthRate".equals(QType)){    //每用户占有宽带率
			String[] titles = new String[] { "-","-", "-" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF"), Color.parseColor("#DEC988"),Color.parseColor("#FF6458")};
			
			buildHouseBandPerUserWidthRate(datas);
			if(yMax > 100){
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,100.0);
			}
		}
		else if("mobileUserStruct".equals(QType)){    //户年结构
			// Titles pair by index with the four arrays that buildMobileUserStruct adds, in the
			// order of its field reads.
			String[] titles = new String[] { "-存量到达（单）", "-增量到达（单）", "-存量到达（融合）", "-增量到达（融合）"};
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF"), Color.parseColor("#DEC988"),Color.parseColor("#FF6458"), Color.parseColor("#4B4B4B")};
			
			buildMobileUserStruct(datas);
			if(yMax > 100){
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,100.0);
			}
		}else if("mobileLandTearDown".equals(QType)){    //渠道拆机
			String[] titles = new String[] { "主动拆机", "日均"};
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF"), Color.parseColor("#DEC988")};
			
			// buildMobileLandTearDown adds the count series then the daily-average series,
			// matching the two titles; the floor of 100 applies as in the branches above.
			buildMobileLandTearDown(datas);
			if(yMax > 100){
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,100.0);
			}
		}else if("mobileLandAdd".equals(QType)){    //渠道新装
			String[] titles = new String[] { "新装", "日均"};
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF"), Color.parseColor("#DEC988")};
			
			// buildMobileLandAdd adds the count series then the daily-average series, matching the
			// two titles.
			buildMobileLandAdd(datas);
			if(yMax > 100){
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,100.0);
			}
		}else if("QSmartSalesAFlow2".equals(QType)){    //流量分析
			String[] titles = new String[] { "流量分析(M)" };
			int[] pieScopeColors = new int[] {Color.parseColor("#FF6458")};
			
			// buildMobileLoffen fills exactly two bars from the first row, and
			// getBarChartViewoffen fixes an X range around those two positions.
			buildMobileLoffen(datas);
			if(yMax > 100){
				chartView = getBarChartViewoffen(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartViewoffen(context,pieScopeColors, titles, values, xLabel,100.0);
			}
		}else if("queryUserArrive".equals(QType)){    //用户到达
			String[] titles = new String[] { "出账存量", "出账新增" };
			int[] pieScopeColors = new int[] {Color.parseColor("#FF6458"),Color.parseColor("#4B4B4B")};
			
			// Two series per type, the billed stock then the billed new count; getBarChartViewUser
			// fixes the X range at -0.5 to 7.
			buildUserArrive(datas);
			if(yMax > 100){
				chartView = getBarChartViewUser(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartViewUser(context,pieScopeColors, titles, values, xLabel,100.0);
			}
		}
		else if("querySmartphoneRanking".equals(QType)){ // 智能机销售排名
			int[] pieScopeColors = new int[] {Color.parseColor("#2176BF")};
			String[] titles = new String[]{"智能机销售排名"};
			xLabel = new String[datas.length()];
			// The builder clears values and fills xLabel with the spec names, one bar per row.
			buildSmartphoneRanking(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.3, 6, 0, yMax,Color.GRAY, Color.LTGRAY);
			// Tilts the X labels by -25 degrees; getBarChartView2 keeps this, as it sets no angle
			// itself.
			mRenderer.setXLabelsAngle(-25);
			chartView = getBarChartView2(context, mRenderer, titles, values, xLabel);
		}
		else if("queryInterHealth".equals(QType)){ // 网格宽带健康度
			int[] pieScopeColors = new int[] {Color.parseColor("#2176BF")};
			String[] titles = new String[]{" 网格宽带健康度"};
			// Same single-series flow as the ranking chart, with health bands as labels and their
			// counts as heights. getBarChartView2 turns off numeric Y labels and this branch adds
			// no Y text labels, so no Y scale is printed.
			buildInterHealth(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.3, 6, 0, yMax,Color.GRAY, Color.LTGRAY);
			mRenderer.setXLabelsAngle(-25);
			chartView = getBarChartView2(context, mRenderer, titles, values, xLabel);
		}
		else if("jindu".equals(QType)){  //宽带竞争概况
			String[] titles = new String[] { "支局(%)", "县区局(%)", "全区(%)" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF"), Color.parseColor("#DEC988"),Color.parseColor("#FF6458")};
			
			buildData(datas);
			// Floor of 100 on the axis top; the titles show these values as percents.
			if(yMax > 100){
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,100.0);
			}
		}
		else if("insDay".equals(QType)){  //新装发展（某日）
			String[] titles = new String[] { "新装(个)","日均(个)" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF"), Color.parseColor("#FF6458")};
			
			buildInsDayData(datas);
			// No floor here: yMax is the largest of newUser and perDateNew over all rows.
			chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
		}
		else if("insMonth".equals(QType)||"insYear".equals(QType)){  //新装发展（本月，本年新装）
			String[] titles = new String[] { "新装(个)" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF")};
			
			// Month and year queries share one series built from newUser.
			buildInsData(datas);
			chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
		}
		else if("unInsMonth".equals(QType)||"unInsYear".equals(QType)){  //拆机发展（本月，本年）
			String[] titles = new String[] { "主动拆机(个)","欠费拆机(个)" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF"),Color.parseColor("#FF6458")};
			
			// Two series, activeTearDown then deptTearDown, matching the two titles;
			// buildUnInsData reads no daily average.
			buildUnInsData(datas);
			chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
		}
		else if("unInsDay".equals(QType)){  //拆机发展（某日）
			String[] titles = new String[] { "主动拆机(个)","日均(个)","欠费拆机(个)" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF"),Color.parseColor("#DEC988"),Color.parseColor("#FF6458")};
			
			buildUnInsDayData(datas);
			// Three series in the order activeTearDown, perDateTearDown, deptTearDown, matching
			// the three titles.
			chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
		}
		else if("assessmentIncome".equals(QType)||"structure".equals(QType)){  //业务发展量构成（考核收入页传 "structure"）
			// Titles pair by index with the guhua, kuandai, tianyi and itv series that
			// buildAssessmentIncomeData adds; both QType values draw the same chart.
			String[] titles = new String[] { "固话", "宽带", "天翼","ITV" };
			int[] pieScopeColors = new int[] {  Color.parseColor("#2176BF"),Color.parseColor("#DEC988"), Color.parseColor("#FF6458"),Color.parseColor("#4B4B4B")  };
			
			buildAssessmentIncomeData(datas);
			chartView = getBarChartView(context,pieScopeColors, titles, values, xLabel,yMax);
		}
		else if("arrearsGrid".equals(QType)){  //欠费网格分布
			String[] titles = new String[] { "欠费网格分布" };
			int[] pieScopeColors = new int[] {  Color.parseColor("#2176BF") };
			
			// The builder clears values first, then adds one bar per grid with owe_value as its
			// height.
			buildArrearsGridData(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.3, 6, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("IncomingChage".equals(QType)){  //收入变动情况（年）
			String[] titles = new String[] { "单位:万元" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			
			// Two bars, this year and last year, taken from the first row only.
			buildIncomingChangeData(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			// This branch and the rate branches below pass 0.0 and 3.0 where the other
			// renderer-first branches pass 0.3 and 6, with the builder's yMax unchanged.
			setChartSettings(mRenderer, "", "", "", 0.0, 3.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("mobileInAccountRate".equals(QType)){  //在网用户当年在网率
			String[] titles = new String[] { "单位:%" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			
			// Reads name/value pairs per row into one series; this builder appends to values
			// without clearing it.
			buildmobileInAccountRate(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.0, 3.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("mobileShare".equals(QType)){  //移动市场立体 
			String[] titles = new String[] { "单位:%" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			
			// Same name/value row layout as the in-network rate chart.
			buildmobileShare(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.0, 3.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("lessThan1MUserRate".equals(QType)){  //网格带宽占有概况
			String[] titles = new String[] { "单位:%" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			
			// Two bars, current area and whole area, from the first_area_id and areaId fields of
			// the first row.
			buildlessThan1MUserRate(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.0, 3.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("QueryCompensationCosts".equals(QType)){  //奖惩金额
			String[] titles = new String[] { "单位:元" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.3, 6, 0, yMax,Color.GRAY, Color.LTGRAY);  //设置x轴，y轴
			
			// The builder clears values, so the chart shows only this call's name/value rows;
			// getBarChartView4 then makes its own renderer from the colours.
			buildCompensationCosts(datas);
			if(yMax > 100){
				chartView = getBarChartView4(context,pieScopeColors, titles, values, xLabel,yMax);
			}else{
				chartView = getBarChartView4(context,pieScopeColors, titles, values, xLabel,100.0);
			}
		}
		else if("smartphonePermeateRate".equals(QType)){  //智能机渗透率
			String[] titles = new String[] { "单位:%" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			
			// Same two-bar, first-row layout as lessThan1MUserRate, drawn with the same renderer
			// settings.
			buildsmartphonePermeateRate(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.0, 3.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("perUserTraffic".equals(QType)){  //当月新入开 3G宽带月人均使用流量
			String[] titles = new String[] { "单位:%" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			
			buildperUserTraffic(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.0, 3.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("moreThan200MUserRate".equals(QType)){  //网格带宽占有概况
			String[] titles = new String[] { "单位:%" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			
			buildmoreThan200MUserRate(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.0, 3.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("newUserNextMonth20MRate".equals(QType)){  //当月新入网宽带次月20M以上占比
			String[] titles = new String[] { "单位:%" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			
			buildnewUserNextMonth20MRate(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.0, 3.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("houseBandPermeateRate".equals(QType)){  //每用户占有宽带率
			String[] titles = new String[] { "单位:%" };
			int[] pieScopeColors = new int[] { Color.parseColor("#2176BF") };
			
			// Same two-bar layout again; only the builder's name differs, as it reads the same two
			// fields.
			buildhouseBandPermeateRate(datas);
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "", 0.0, 3.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			chartView = getBarChartView3(context,mRenderer, titles, values, xLabel);
		}
		else if("IncomingRate".equals(QType)){ // 收入完不成率
			int[] pieScopeColors = new int[] {Color.parseColor("#2176BF")};
			String[] titles = new String[]{"单位:%"};
			// The builder appends one series of name/value rows and sets yMax to their maximum;
			// the steps below turn that maximum into the axis top and its labels.
			buildIncomingRateData(datas);
			
			// Scales the maximum by 1.5 for headroom; max1 is its integer part.
			Double max = yMax *1.5;
			int max1 = max.intValue();
			
			// When the headroom crosses 100 but the data does not, the top is capped at 100.
			// Example: a maximum of 80 scales to 120, so the top becomes 100.
			if(max > 100 && yMax <=100 ){
				yMax =100.0;
			}else{
				// Rounds max1 up when the scaled value had a fraction: 33.5 times 1.5 is 50.25,
				// truncated to 50, so max1 becomes 51.
				if(max1<max){
					max1 = max1+1;
				}
				// Data above 100 keeps the scaled top (120 gives 180), and a scaled top under 100
				// is used as is (50 gives 75). Otherwise max1 is exactly 100, as with 66.5, whose
				// 99.75 rounds up to 100, and the top is set to 100.0 so the next step labels it
				// in 20% steps.
				if((yMax > 100) || max1<100){
					yMax = (double)max1;
				}else{
					yMax =100.0;
				}
			}
			
			XYMultipleSeriesRenderer mRenderer = buildBarRenderer(pieScopeColors);
			setChartSettings(mRenderer, "", "", "",0.0, 7.0, 0, yMax,Color.GRAY, Color.LTGRAY);
			
			// With a top of exactly 100, five labels mark each 20 percent.
			if(yMax==100.0){
				mRenderer.addYTextLabel(20, "20%");
				mRenderer.addYTextLabel(40, "40%");
				mRenderer.addYTextLabel(60, "60%");
				mRenderer.addYTextLabel(80, "80%");
				mRenderer.addYTextLabel(100, "100%");
			}else if(yMax > 100){
				mRenderer.addYTextLabel(100, "100%");
				mRenderer.addYTextLabel(yMax, yMax+"%");
				
			}else{
				// Under 100, each 20% step below the top gets its own label, and each step at or
				// above it labels the top instead. For a top of 51 this adds 20%, 40%, then 51.0%
				// twice at the same height; with no rows the top is 0 and all four land at 0.
				if(yMax > 20){
					mRenderer.addYTextLabel(20, "20%");
				}else{
					mRenderer.addYTextLabel(yMax, yMax+"%");
				}
				
				if(yMax > 40){
					mRenderer.addYTextLabel(40, "40%");
				}else{
					mRenderer.addYTextLabel(yMax, yMax+"%");
				}
				
				if(yMax > 60){
					mRenderer.addYTextLabel(60, "60%");
				}else{
					mRenderer.addYTextLabel(yMax, yMax+"%");
				}
				
				if(yMax > 80){
					mRenderer.addYTextLabel(80, "80%");
				}else{
					mRenderer.addYTextLabel(yMax, yMax+"%");
				}
				
				// Between 80 and 100 all four steps sit below the top, so the top gets its own
				// label here; for 90 the labels are 20, 40, 60, 80 and 90.0%.
				if((yMax > 80)&&(yMax<100)){
					mRenderer.addYTextLabel(yMax, yMax+"%");
				}
			}
			
			
			mRenderer.setXLabelsAngle(-25);
			// getBarChartView2 calls setYLabels(0), so only the text labels added above show on
			// the Y axis.
			chartView = getBarChartView2(context, mRenderer, titles, values, xLabel);
		} 
		// Null when no branch matched.
		return chartView;
	}
	
	/**
	 * 构建智能机销售排名列表
	 */
	private void buildSmartphoneRanking(JSONArray datas){
		// One bar per row: spec_name is the X label and terminal_cnt the height. A row missing
		// spec_name keeps a null label and a 0 height; one missing only terminal_cnt keeps its
		// label with a 0 height.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("spec_name");
				v1[i] = data.getDouble("terminal_cnt");
				// Takes v1[i] unless max is already larger, so this is a running maximum; since
				// max starts at 0, negative heights never lower it.
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Clearing first makes this the only series, whatever earlier calls on this instance
		// added.
		values.clear();
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 构建网格宽带健康度列表
	 */
	private void buildInterHealth(JSONArray datas){
		// Same pattern as the ranking builder, with health as the label and cnt as the height.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("health");
				v1[i] = data.getDouble("cnt");
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		values.clear();
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 构建网格欠费柱状图数据
	 */
	private void buildArrearsGridData(JSONArray datas){
		// Same cleared single-series pattern, with grid_name as the label and owe_value as the
		// height.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("grid_name");
				v1[i] = data.getDouble("owe_value");
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		values.clear();
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 构建收入变动情况数据
	 */
	private void buildIncomingChangeData(JSONArray datas){
		// Two fixed bars, this year then last year, from the first row only; further rows are
		// ignored. With an empty datas, getJSONObject(0) throws before the labels are set, so both
		// labels stay null and both heights 0.
		xLabel = new String[2];
		double[] v1 = new double[2];
		double max = 0;
		JSONObject data=null;
		try {
			data = datas.getJSONObject(0);
			xLabel[0] = "今年";
			xLabel[1] = "去年";
			v1[0]= data.getDouble("thisYear");
			v1[1]= data.getDouble("lastYear");
			max = (!(max>v1[0]))?v1[0]:max;
			max = (!(max>v1[1]))?v1[1]:max;
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 构建收入完成率数据
	 */
	private void buildIncomingRateData(JSONArray datas){
		// One bar per row from name and value; unlike the ranking builder it appends to values
		// without clearing.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("name");
				v1[i] = data.getDouble("value");
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 构建移动市场占有率数据
	 */
	private void buildmobileShare(JSONArray datas){
		// Same name/value layout as buildIncomingRateData, also appending.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("name");
				v1[i] = data.getDouble("value");
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 在网用户当年在网率（mobileInAccountRate）
	 */
	private void buildmobileInAccountRate(JSONArray datas){
		// Same name/value layout as buildIncomingRateData, also appending.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("name");
				v1[i] = data.getDouble("value");
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 构建奖惩金额数据（QueryCompensationCosts）
	 */
	private void buildCompensationCosts(JSONArray datas){
		// Same name/value layout as buildIncomingRateData, but clears values first, so its series
		// is the only one.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("name");
				v1[i] = data.getDouble("value");
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		values.clear();
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 移动市场立体，用户变动概况
	 */
	private void buildManageChangeAllUser(JSONArray datas){
		// Name/value rows to one appended series; the calling branch lifts yMax to at least 100.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("name");
				v1[i] = data.getDouble("value");
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 移动市场立体，网格带宽占有概况（lessThan1MUserRate）
	 */
	private void buildlessThan1MUserRate(JSONArray datas){
		// Reads only the first row: first_area_id becomes the current-area bar and areaId the
		// whole-area bar, in that order. An empty datas leaves both labels null and both heights
		// 0.
		xLabel = new String[2];
		double[] v1 = new double[2];
		double max = 0;
		JSONObject data=null;
		try {
			data = datas.getJSONObject(0);
			xLabel[0] = "当前区域";
			xLabel[1] = "全区";
			v1[0]= data.getDouble("first_area_id");
			v1[1]= data.getDouble("areaId");
			max = (!(max>v1[0]))?v1[0]:max;
			max = (!(max>v1[1]))?v1[1]:max;
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 移动市场立体，当月新入开 3G宽带月人均使用流量（perUserTraffic）
	 */
	private void buildperUserTraffic(JSONArray datas){
		// Same two fields and two fixed labels as buildlessThan1MUserRate.
		xLabel = new String[2];
		double[] v1 = new double[2];
		double max = 0;
		JSONObject data=null;
		try {
			data = datas.getJSONObject(0);
			xLabel[0] = "当前区域";
			xLabel[1] = "全区";
			v1[0]= data.getDouble("first_area_id");
			v1[1]= data.getDouble("areaId");
			max = (!(max>v1[0]))?v1[0]:max;
			max = (!(max>v1[1]))?v1[1]:max;
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 移动市场立体，网格带宽占有概况（moreThan200MUserRate）
	 */
	private void buildmoreThan200MUserRate(JSONArray datas){
		// Same two fields and two fixed labels as buildlessThan1MUserRate.
		xLabel = new String[2];
		double[] v1 = new double[2];
		double max = 0;
		JSONObject data=null;
		try {
			data = datas.getJSONObject(0);
			xLabel[0] = "当前区域";
			xLabel[1] = "全区";
			v1[0]= data.getDouble("first_area_id");
			v1[1]= data.getDouble("areaId");
			max = (!(max>v1[0]))?v1[0]:max;
			max = (!(max>v1[1]))?v1[1]:max;
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 移动市场立体，当月新入网宽带次月20M以上占比（newUserNextMonth20MRate）
	 */
	private void buildnewUserNextMonth20MRate(JSONArray datas){
		// Same two fields and two fixed labels as buildlessThan1MUserRate.
		xLabel = new String[2];
		double[] v1 = new double[2];
		double max = 0;
		JSONObject data=null;
		try {
			data = datas.getJSONObject(0);
			xLabel[0] = "当前区域";
			xLabel[1] = "全区";
			v1[0]= data.getDouble("first_area_id");
			v1[1]= data.getDouble("areaId");
			max = (!(max>v1[0]))?v1[0]:max;
			max = (!(max>v1[1]))?v1[1]:max;
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 移动市场立体，每用户占有宽带率（houseBandPermeateRate）
	 */
	private void buildhouseBandPermeateRate(JSONArray datas){
		// Same two fields and two fixed labels as buildlessThan1MUserRate.
		xLabel = new String[2];
		double[] v1 = new double[2];
		double max = 0;
		JSONObject data=null;
		try {
			data = datas.getJSONObject(0);
			xLabel[0] = "当前区域";
			xLabel[1] = "全区";
			v1[0]= data.getDouble("first_area_id");
			v1[1]= data.getDouble("areaId");
			max = (!(max>v1[0]))?v1[0]:max;
			max = (!(max>v1[1]))?v1[1]:max;
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 移动市场立体，智能机渗透率（smartphonePermeateRate）
	 */
	private void buildsmartphonePermeateRate(JSONArray datas){
		// Same two fields and two fixed labels as buildlessThan1MUserRate.
		xLabel = new String[2];
		double[] v1 = new double[2];
		double max = 0;
		JSONObject data=null;
		try {
			data = datas.getJSONObject(0);
			xLabel[0] = "当前区域";
			xLabel[1] = "全区";
			v1[0]= data.getDouble("first_area_id");
			v1[1]= data.getDouble("areaId");
			max = (!(max>v1[0]))?v1[0]:max;
			max = (!(max>v1[1]))?v1[1]:max;
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 构建合约发展数据
	 */
	private void buildContractDevelopData(JSONArray datas){
		// Name/value rows to one cleared series, shared by the new-install and landed contract
		// branches.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("name");
				v1[i] = data.getDouble("value");
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		values.clear();
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 构建渠道新装数据
	 */
	private void buildMobileLandAdd(JSONArray datas){
		// One X position per channel type with two series, the count from num and the daily
		// average from perDateNum; the maximum covers both.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double[] v2 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("chennelType");
				v1[i]= data.getDouble("num");
				//日均数
				v2[i]= data.getDouble("perDateNum");
				
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v2[i]))?v2[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		values.add(v1);
		values.add(v2);
		yMax = max;
	}
	
	/**
	 * 构建流量分析数据
	 */
	private void buildMobileLoffen(JSONArray datas){
		// Two fixed bars from the first row, month3gflow then all3gflow.
		xLabel = new String[2];
		double[] v1 = new double[2];
		double max = 0;
		JSONObject data=null;
		try {
			data = datas.getJSONObject(0);
			xLabel[0] = "当月新入网3G户均流量";
			xLabel[1] = "全量3G用户户均流量";
			v1[0]= data.getDouble("month3gflow");
			v1[1]= data.getDouble("all3gflow");
			// The larger of the two values, with no 0 floor, so unlike the other builders it can
			// be negative; on a parse failure max stays 0.
			max =  (v1[0]>v1[1])?v1[0]:v1[1];
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		values.add(v1);
		yMax = max;
	}
	
	/**
	 * 构建渠道拆机数据
	 */
	private void buildMobileLandTearDown(JSONArray datas){
		// Same two-series channel layout as buildMobileLandAdd, reading num and perDateNum per
		// row.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		//日均数
		double[] v2 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("chennelType");
				v1[i]= data.getDouble("num");
				v2[i]= data.getDouble("perDateNum");
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v2[i]))?v2[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		values.add(v2);
		yMax = max;
	}
	
	/**
	 * 构建用户到达数据
	 */
	private void buildUserArrive(JSONArray datas){
		// One X position per type with two series, billed stock and billed new.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double[] v2 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("type");
				// optDouble without a default returns NaN for a missing or non-numeric field
				// instead of throwing, so only a missing type reaches the catch. A NaN value makes
				// the running maximum NaN for that step, since any comparison with NaN is false;
				// the next row's value then replaces it, and if the last row gives NaN, yMax ends
				// as NaN.
				v1[i]= data.optDouble("chuzhangcunliang");
				v2[i]= data.optDouble("chuzhangxinzeng");
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v2[i]))?v2[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		values.add(v2);
		yMax = max;
	}
	
	/**
	 * 构建用户结构数据
	 */
	private void buildMobileUserStruct(JSONArray datas){
		// Four series per row in the order of the reads below; the calling branch's titles pair
		// with them by index.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double[] v2 = new double[datas.length()];
		double[] v3 = new double[datas.length()];
		double[] v4 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("name");
				v1[i]= data.getDouble("cunliandaoda");
				v2[i]= data.getDouble("chuzhangcunliang");
				v3[i]= data.getDouble("cunliangdaoda");
				v4[i]= data.getDouble("zenliangdaoda");
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v2[i]))?v2[i]:max;
				max = (!(max>v3[i]))?v3[i]:max;
				max = (!(max>v4[i]))?v4[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		values.add(v2);
		values.add(v3);
		values.add(v4);
		yMax = max;
	}
	
	/**
	 * 构建每用户占有宽带率数据
	 */
	private void buildHouseBandPerUserWidthRate(JSONArray datas){
		// xLabel gets the two names 公众 and 政企, written again on each row; v1 and v2 hold
		// first_area_id and areaId per row, and v3 is added as the third series without any value
		// read into it.
		xLabel = new String[2];
		double[] v1 = new double[datas.length()];
		double[] v2 = new double[datas.length()];
		double[] v3 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[0] = "公众";
				xLabel[1] = "政企";
				v1[i]= data.getDouble("first_area_id");
				v2[i]= data.getDouble("areaId");
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v2[i]))?v2[i]:max;
				max = (!(max>v3[i]))?v3[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		values.add(v2);
		values.add(v3);
		yMax = max;
	}
	
	/**
	 * 按首条数据的各字段构建单列柱状图
	 */
	private View buildColunm(Context context,JSONArray datas,String[] xLabelArr,String[] titles,int[] colors){
		// Builds one series from the fields of the first row in the order data.names() returns,
		// then draws it with getBarChartView and a floor of 100 on the axis top. v1 is sized by
		// xLabelArr, so the first row must not have more fields than xLabelArr has entries; a
		// non-numeric field ends the loop there and leaves the rest at 0.
		View chartView = null;
		double[] v1 = new double[xLabelArr.length];
		double max = 0;
		JSONObject data=null;
		try {
			data = datas.getJSONObject(0);
			JSONArray filednames = data.names();
			for (int i = 0; i < filednames.length(); i++) {
				String filedname = filednames.get(i).toString().trim();
				v1[i]= data.getDouble(filedname);
				max = (!(max>v1[i]))?v1[i]:max;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		values.add(v1);
		yMax = max;
		if(yMax > 100){
			chartView = getBarChartView(context,colors, titles, values, xLabel,yMax);
		}else{
			chartView = getBarChartView(context,colors, titles, values, xLabel,100.0);
		}
		return chartView;
	}
	
	/**
	 * 构建宽带竞争概况数据
	 */
	private void buildData(JSONArray datas){
		// Three series per productType row; the maximum covers all three.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double[] v2 = new double[datas.length()];
		double[] v3 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				// The series order is subStation, county, allarea. The titles in the jindu branch
				// pair with them by index.
				xLabel[i] = data.getString("productType");
				v1[i]= data.getDouble("subStation");
				v2[i]= data.getDouble("county");
				v3[i]= data.getDouble("allarea");
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v2[i]))?v2[i]:max;
				max = (!(max>v3[i]))?v3[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		values.add(v2);
		values.add(v3);
		yMax = max;
	}
	
	/**
	 * 构建拆机发展（某日）数据
	 */
	private void buildUnInsDayData(JSONArray datas){
		// One productType per X position with three series, and a maximum over all three.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double[] v2 = new double[datas.length()];
		double[] v3 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("productType");
				v1[i]= data.getDouble("activeTearDown");
				v2[i]= data.getDouble("perDateTearDown");
				v3[i]= data.getDouble("deptTearDown");
				
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v2[i]))?v2[i]:max;
				max = (!(max>v3[i]))?v3[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		values.add(v2);
		values.add(v3);
		yMax = max;
	}
	
	/**
	 * 构建拆机发展（本月，本年）数据
	 */
	private void buildUnInsData(JSONArray datas){
		// Two series per productType, active and arrears tear-downs; no daily average is read.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double[] v3 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("productType");
				v1[i]= data.getDouble("activeTearDown");
				v3[i]= data.getDouble("deptTearDown");
				
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v3[i]))?v3[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		values.add(v3);
		yMax = max;
	}
	
	/**
	 * 构建业务发展量构成数据
	 */
	private void buildAssessmentIncomeData(JSONArray datas){
		// One type per X position with four series, one per business line, and a maximum over all
		// four.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double[] v2 = new double[datas.length()];
		double[] v3 = new double[datas.length()];
		double[] v4 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("type");
				v1[i]= data.getDouble("guhua");
				v2[i]= data.getDouble("kuandai");
				v3[i]= data.getDouble("tianyi");
				v4[i]= data.getDouble("itv");
				
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v2[i]))?v2[i]:max;
				max = (!(max>v3[i]))?v3[i]:max;
				max = (!(max>v4[i]))?v4[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		values.add(v2);
		values.add(v3);
		values.add(v4);
		yMax = max;
	}
	
	/**
	 * 构建新装发展（某日）数据
	 */
	private void buildInsDayData(JSONArray datas){
		// Two series per productType, newUser then perDateNew, with a maximum over both.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double[] v2 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("productType");
				v1[i]= data.getDouble("newUser");
				v2[i]= data.getDouble("perDateNew");
				
				max = (!(max>v1[i]))?v1[i]:max;
				max = (!(max>v2[i]))?v2[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		values.add(v2);
		yMax = max;
	}
	
	/**
	 * 构建新装发展（本月，本年）数据
	 */
	private void buildInsData(JSONArray datas){
		// A single newUser series per productType, appended to values.
		xLabel = new String[datas.length()];
		double[] v1 = new double[datas.length()];
		double max = 0;
		JSONObject data=null;
		for(int i=0;i<datas.length();i++){
			try {
				data = datas.getJSONObject(i);
				xLabel[i] = data.getString("productType");
				v1[i]= data.getDouble("newUser");
				
				max = (!(max>v1[i]))?v1[i]:max;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.add(v1);
		yMax = max;
	}

	/**
	 * 折线图
	 */
	public View getLineChartView(Context context,JSONArray datas){
		
		return null;
	}

	/**
	 * 复合图
	 */
	public View getCombinedChartView(Context context,JSONArray datas){
		
		return null;
	}
	
    /**
     * 生成分类绘图的默认渲染器
     * @param colors 渲染序列绘图色数组，必须与分类数据一一对应  
     * @return DefaultRenderer 分类绘图的默认渲染器
     */
	@Override
    protected DefaultRenderer buildCategoryRenderer(int[] colors){
        // Builds the pie renderer with label and legend text size 15.
        DefaultRenderer renderer = new DefaultRenderer();
        renderer.setLabelsTextSize(15);//数字的大小
        renderer.setLegendTextSize(15);//标签的大小
        
        int i = 0;
        // The first margin entry comes out as 20 (0 plus 20).
        i = i+20;
        renderer.setMargins(new int[]{i, 30, 15, 0});//图表四周的边缘留白大小
        // One SimpleSeriesRenderer per colour, added in array order, so slice n takes colors[n].
        for(int color : colors){
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
            LogUtil.e("类：renderer.addSeriesRenderer", "----renderer.addSeriesRenderer----"+color);
        }
        return renderer;
    }


	
	 /**
     * 生成分类绘图数据集
     * @param values 分类数据
     * @param title  分类标题
     * @return CategorySeries 分类绘图数据集
     */
	@Override
	protected CategorySeries buildCategoryDataset(String title,double[] values){
        CategorySeries series = new CategorySeries(title);
        // k advances twice per value, so the labels read Project 1, Project 3, Project 5 and so
        // on, each with its value in brackets, e.g. "Project 1 (5.0)".
        int k = 0;
        for (double value : values) {
        	k++;
            series.add("Project " + k + " (" + value + ")", value);
            k++;
            LogUtil.e("类：series.add", "----series.add-----Project " + k + " (" + value + ")---"+value);
        }
        return series;
    }
	
	/**
	 * 饼状图
	 * @param context 活动上下文Activity
	 * @param values  分类数据
	 * @param colors  渲染序列绘图色数组，必须与分类数据一一对应  
	 * @param filednames 分类标题数组
	 */
	public View getPieChartView(Context context,double [] values,int[] colors,String[] filednames){
		LogUtil.e("类：.getPieChartView ", "----getPieChartView-----");
    	// Colours pair with slices by index; values and filednames go together to the
    	// three-argument buildCategoryDataset.
    	DefaultRenderer renderer = buildCategoryRenderer(colors);
        CategorySeries series = buildCategoryDataset("",filednames,values);
        return ChartFactory.getPieChartView(context, series, renderer);
	}
	
	/**
	 * 饼状图
	 * @param context 活动上下文Activity
	 * @param values  分类数据
	 * @param colors  渲染序列绘图色数组，必须与分类数据一一对应  
	 * @param filednames 分类标题数组
	 * @return 支持点击
	 */
	public View getPieChartViewSupportClick(Context context,double [] values,int[] colors,String[] filednames){
		LogUtil.e("类：.getPieChartView ", "----getPieChartView-----");
    	DefaultRenderer renderer = buildCategoryRenderer(colors);
        // Only difference from getPieChartView: clicks are enabled on the renderer before the view
        // is made.
        renderer.setClickEnabled(true);
        CategorySeries series = buildCategoryDataset("",filednames,values);
        return ChartFactory.getPieChartView(context, series, renderer);
	}
	
	/**
	 * 智能手机价格分布(专用方法)
	 */
	public View getBarChartViewForBamboo(Context context,int[] colors, String[] titles,List<double[]> values){
	    // Unlike the other bar methods, which are handed a data-based maximum, this passes fixed
	    // constants to setChartSettings, including 24000 in the slot that elsewhere gets ymax.
	    XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
	    setChartSettings(renderer, "", "", "", 0.5, 12.5, 0, 24000, Color.GRAY, Color.LTGRAY);
	    // Only series 0 and 1 print their values; these calls need at least two series renderers.
	    renderer.getSeriesRendererAt(0).setDisplayChartValues(true);	//显示柱体的值
	    renderer.getSeriesRendererAt(1).setDisplayChartValues(true);	//显示柱体的值
	    // Twelve numeric X labels and five Y labels; panning is horizontal only.
	    renderer.setXLabels(12);
	    renderer.setYLabels(5);
	    renderer.setXLabelsAlign(Align.LEFT);
	    renderer.setYLabelsAlign(Align.LEFT);
	    renderer.setPanEnabled(true, false);
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.WHITE);
	    renderer.setAxesColor(Color.GRAY);
	    renderer.setMarginsColor(Color.WHITE);
	    renderer.setZoomRate(1.1f);
	    renderer.setBarSpacing(0.5);
	    // Type.STACKED draws the series on top of one another at each X, so a bar's height is the
	    // sum of its series.
	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),
	        renderer, Type.STACKED);
	}
	
	/**
	 * 条形图
	 * @param titles 序列标题
	 * @param values 值
	 */
	public View getBarChartView(Context context,int[] colors, String[] titles,List<double[]> values,String[] xTitles,Double ymax){
		// Builds a fresh renderer from colors on each call, so earlier charts do not carry over.
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		setChartSettings(renderer, "", "", "", 0.3, 6, 0, ymax,Color.GRAY, Color.LTGRAY);
	    // Needs a series renderer at each title index, or getSeriesRendererAt fails.
	    for(int i=0;i<titles.length;i++){
	    	renderer.getSeriesRendererAt(i).setDisplayChartValues(true);	  //显示柱体的值   
		    renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Align.CENTER);//值的对齐方式
	    }
	    
	    //重置X轴标识名称
	    for (int i = 0; i < xTitles.length; i++) {
			// Text labels go at X = 1, 2, 3 and so on, so xTitles[0] is placed at 1.
			renderer.addXTextLabel(i+1, xTitles[i]);
		}
	    // Zero numeric X labels leaves only the text labels added above.
	    renderer.setXLabels(0);
	    renderer.setYLabels(5);
	    renderer.setXLabelsAlign(Align.LEFT);  										   //X轴左对齐
	    renderer.setYLabelsAlign(Align.LEFT);  										   //Y轴左对齐
	    // Panning and zoom by gesture are off in both directions, so the chart stays at the range
	    // set above.
	    renderer.setPanEnabled(false, false);  										   //左右可移动设置为false
	    renderer.setClickEnabled(true);												   //点击事件
	    renderer.setZoomRate(1.1f);
	    renderer.setBarSpacing(0.3f);   												   //单个柱子的柱距
	    renderer.setFitLegend(true);
	    renderer.setLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setXLabelsColor(Color.parseColor("#DEC988"));
	    
	    renderer.setApplyBackgroundColor(true);
	    // Alpha 0 makes the background and margins fully transparent, so the RGB part does not
	    // show.
	    renderer.setBackgroundColor(Color.argb(0, 220, 228, 234));
	    renderer.setMarginsColor(Color.argb(0, 220, 228, 234));
	    
	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),renderer, Type.DEFAULT);
	}
	
	/**
	 * 条形图
	 * @param titles 序列标题
	 * @param values 值
	 */
	public View getBarChartViewUser(Context context,int[] colors, String[] titles,List<double[]> values,String[] xTitles,Double ymax){
		// Same as getBarChartView except for centred X labels and a fixed X range.
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		setChartSettings(renderer, "", "", "", 0.3, 6, 0, ymax,Color.GRAY, Color.LTGRAY);
	    for(int i=0;i<titles.length;i++){
	    	renderer.getSeriesRendererAt(i).setDisplayChartValues(true);	  //显示柱体的值   
		    renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Align.CENTER);//值的对齐方式
	    }
	    
	    //重置X轴标识名称
	    for (int i = 0; i < xTitles.length; i++) {
			renderer.addXTextLabel(i+1, xTitles[i]);
		}
	    
	    renderer.setXLabels(0);
	    renderer.setYLabels(5);
	    renderer.setXLabelsAlign(Align.CENTER);  										   //X轴屏幕中间对齐
	    renderer.setYLabelsAlign(Align.LEFT);  										   //Y轴左对齐
	    renderer.setPanEnabled(false, false);  										   //左右可移动设置为false
	    renderer.setClickEnabled(true);												   //点击事件
	    // These calls come after setChartSettings and leave the X range at -0.5 to 7.
	    renderer.setXAxisMax(7);
	    renderer.setXAxisMin(-0.50);
	    renderer.setZoomRate(1.1f);
	    renderer.setBarSpacing(0.3f);   												   //单个柱子的柱距
	    renderer.setFitLegend(true);
	    renderer.setLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setXLabelsColor(Color.parseColor("#DEC988"));
	    
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.argb(0, 220, 228, 234));
	    renderer.setMarginsColor(Color.argb(0, 220, 228, 234));

	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),renderer, Type.DEFAULT);
	}
	
	/**
	 * 条形图,流量分析用
	 * @param titles 序列标题
	 * @param values 值
	 */
	public View getBarChartViewoffen(Context context,int[] colors, String[] titles,List<double[]> values,String[] xTitles,Double ymax){
		// Two-bar variant for the traffic chart: 4.5 goes to setChartSettings where the other
		// methods pass 0.3.
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		setChartSettings(renderer, "", "", "", 4.5, 6, 0, ymax,Color.GRAY, Color.LTGRAY);
	    for(int i=0;i<titles.length;i++){
	    	renderer.getSeriesRendererAt(i).setDisplayChartValues(true);	  //显示柱体的值   
		    renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Align.CENTER);//值的对齐方式
	    }
	    
	    //重置X轴标识名称
	    for (int i = 0; i < xTitles.length; i++) {
			renderer.addXTextLabel(i+1, xTitles[i]);
		}
	    
	    renderer.setXLabels(0);
	    renderer.setYLabels(5);
	    renderer.setXLabelsAlign(Align.CENTER);  										   //X轴屏幕中间对齐
	    renderer.setYLabelsAlign(Align.LEFT);  										   //Y轴左对齐
	    renderer.setPanEnabled(false, false);  										   //左右可移动设置为false
	    renderer.setClickEnabled(true);												   //点击事件
	    // The X range of -0.01 to 3 frames the text labels at 1 and 2, which are the two bars
	    // buildMobileLoffen fills.
	    renderer.setXAxisMax(3);
	    renderer.setXAxisMin(-0.01);
	    renderer.setZoomRate(1.1f);
	    // A spacing of 4.5 against 0.3 or 0.5 in the other methods, and label text size 10 below.
	    renderer.setBarSpacing(4.5);   												   //单个柱子的柱距
	    renderer.setFitLegend(true);
	    renderer.setLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setXLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setLabelsTextSize(10);
	    
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.argb(0, 220, 228, 234));
	    renderer.setMarginsColor(Color.argb(0, 220, 228, 234));

	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),renderer, Type.DEFAULT);
	}
	
	/**
	 * 柱状图,X轴标签倾斜
	 * @param titles 序列标题
	 * @param values 值
	 */
	public View getBarChartView4(Context context,int[] colors, String[] titles,List<double[]> values,String[] xTitles,Double ymax){
		// Hides the numeric Y labels and tilts the X labels by -25 degrees; its callers here add
		// no Y text labels, so no Y scale is printed.
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		setChartSettings(renderer, "", "", "", 0.3, 6, 0, ymax,Color.GRAY, Color.LTGRAY);
	    for(int i=0;i<titles.length;i++){
	    	renderer.getSeriesRendererAt(i).setDisplayChartValues(true);	  //显示柱体的值   
		    renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Align.CENTER);//值的对齐方式
	    }
	    
	    //重置X轴标识名称
	    for (int i = 0; i < xTitles.length; i++) {
			renderer.addXTextLabel(i+1, xTitles[i]);
		}
	    
	    renderer.setXLabels(0);
	    // Zero numeric Y labels, unlike getBarChartView's five.
	    renderer.setYLabels(0);
	    renderer.setXLabelsAlign(Align.CENTER);  										   //X轴屏幕中间对齐
	    renderer.setYLabelsAlign(Align.LEFT);  										   //Y轴左对齐
	    renderer.setPanEnabled(true, false);  										   //左右可移动
	    renderer.setZoomRate(1.1f);
	    renderer.setBarSpacing(0.5);   												   //单个柱子的柱距
	    renderer.setFitLegend(true);
	    renderer.setXLabelsAngle(-25);
	    renderer.setClickEnabled(true);	
	    renderer.setLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setXLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.argb(0, 220, 228, 234));
	    renderer.setMarginsColor(Color.argb(0, 220, 228, 234));
	
	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),renderer, Type.DEFAULT);
	}
	
	/**
	 * 条形图,支持所有点击
	 * @param titles 序列标题
	 * @param values 值
	 */
	public View getBarChartViewSoupClick(Context context,int[] colors, String[] titles,List<double[]> values,String[] xTitles,Double ymax){
		// Otherwise like getBarChartView, but with horizontal panning turned on.
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

	    // Clicks are enabled before setChartSettings runs.
	    renderer.setClickEnabled(true);												   //点击事件
		setChartSettings(renderer, "", "", "", 0.3, 6, 0, ymax,Color.GRAY, Color.LTGRAY);
	    for(int i=0;i<titles.length;i++){
	    	renderer.getSeriesRendererAt(i).setDisplayChartValues(true);	  //显示柱体的值   
		    renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Align.CENTER);//值的对齐方式
	    }
	    
	    //重置X轴标识名称
	    for (int i = 0; i < xTitles.length; i++) {
			renderer.addXTextLabel(i+1, xTitles[i]);
		}
	    renderer.setXLabels(0);
	    renderer.setYLabels(5);
	    renderer.setXLabelsAlign(Align.LEFT);  										   //X轴左对齐
	    renderer.setYLabelsAlign(Align.LEFT);  										   //Y轴左对齐
	    renderer.setPanEnabled(true, false);  										   //左右可移动
	    renderer.setZoomRate(1.1f);
	    renderer.setBarSpacing(0.3f);   												   //单个柱子的柱距
	    renderer.setFitLegend(true);
	    renderer.setLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setXLabelsColor(Color.parseColor("#DEC988"));
	    
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.argb(0, 220, 228, 234));
	    renderer.setMarginsColor(Color.argb(0, 220, 228, 234));
	    

	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),renderer, Type.DEFAULT);
	}
	
	/**
	 * 条形图,自定义坐标轴
	 * @param renderer 已设置坐标轴的渲染器
	 * @param titles 序列标题
	 * @param values 值
	 */
	public  View getBarChartView2(Context context,XYMultipleSeriesRenderer renderer,String[] titles,List<double[]> values,String[] xTitles){
	    // Takes a renderer the caller has already set up and adds per-series value labels and X
	    // text labels to it; the renderer needs a series renderer for each title index.
	    for(int i=0;i<titles.length;i++){
	    	renderer.getSeriesRendererAt(i).setDisplayChartValues(true);	  //显示柱体的值   
		    renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Align.CENTER);//值的对齐方式
	    }
	    
	    //重置X轴标识名称
	    for (int i = 0; i < xTitles.length; i++) {
			renderer.addXTextLabel(i+1, xTitles[i]);
		}
	    
	    renderer.setXLabels(0);
	    // Numeric Y labels are off, so the caller supplies any Y text labels, as the IncomingRate
	    // branch does.
	    renderer.setYLabels(0);
	    renderer.setXLabelsAlign(Align.CENTER);  										   //X轴屏幕中间对齐
	    renderer.setYLabelsAlign(Align.LEFT);  										   //Y轴左对齐
	    renderer.setPanEnabled(true, false);  										   //左右可移动
	    renderer.setZoomRate(1.1f);
	    renderer.setBarSpacing(0.5);   												   //单个柱子的柱距
	    renderer.setFitLegend(true);

	    renderer.setLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setXLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.argb(0, 220, 228, 234));
	    renderer.setMarginsColor(Color.argb(0, 220, 228, 234));
	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),renderer, Type.DEFAULT);
	}
	
	/**
	 * 条形图（固定柱宽）
	 * @param renderer 已设置坐标轴的渲染器
	 * @param titles 序列标题
	 * @param values 值
	 */
	public View getBarChartView3(Context context,XYMultipleSeriesRenderer renderer,String[] titles,List<double[]> values,String[] xTitles){
	    // Like getBarChartView2 but keeps five numeric Y labels and a fixed bar width.
	    for(int i=0;i<titles.length;i++){
	    	renderer.getSeriesRendererAt(i).setDisplayChartValues(true);	  //显示柱体的值   
		    renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Align.CENTER);//值的对齐方式
	    }
	    
	    //重置X轴标识名称
	    for (int i = 0; i < xTitles.length; i++) {
			renderer.addXTextLabel(i+1, xTitles[i]);
		}
	    
	    renderer.setXLabels(0);
	    renderer.setYLabels(5);
	    renderer.setXLabelsAlign(Align.CENTER);  										   //X轴屏幕中间对齐
	    renderer.setYLabelsAlign(Align.LEFT);  										   //Y轴左对齐
	    renderer.setPanEnabled(true, false);  										   //左右可移动
	    
	    // A fixed bar width of 35 keeps each bar the same width however many rows there are.
	    renderer.setBarWidth(35);
	    renderer.setZoomRate(1.1f);
	    renderer.setBarSpacing(0.3f);   												   //单个柱子的柱距
	    renderer.setFitLegend(true);

	    renderer.setLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setXLabelsColor(Color.parseColor("#DEC988"));
	    
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.argb(0, 220, 228, 234));
	    renderer.setMarginsColor(Color.argb(0, 220, 228, 234));
	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),renderer, Type.DEFAULT);
	}
	
	/**
	 * 条形图（固定柱宽，X轴标签倾斜）
	 * @param renderer 已设置坐标轴的渲染器
	 * @param titles 序列标题
	 * @param values 值
	 */
	public View getBarChartView5(Context context,XYMultipleSeriesRenderer renderer,String[] titles,List<double[]> values,String[] xTitles){
	    // Like getBarChartView3 but with closer spacing (0.1) and X labels tilted by -15 degrees.
	    for(int i=0;i<titles.length;i++){
	    	renderer.getSeriesRendererAt(i).setDisplayChartValues(true);	  //显示柱体的值   
		    renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Align.CENTER);//值的对齐方式
	    }
	    
	    //重置X轴标识名称
	    for (int i = 0; i < xTitles.length; i++) {
			renderer.addXTextLabel(i+1, xTitles[i]);
		}
	    
	    renderer.setXLabels(0);
	    renderer.setYLabels(5);
	    renderer.setXLabelsAlign(Align.CENTER);  										   //X轴屏幕中间对齐
	    renderer.setYLabelsAlign(Align.LEFT);  										   //Y轴左对齐
	    renderer.setPanEnabled(true, false);  										   //左右可移动
	    
	    renderer.setBarWidth(35);
	    renderer.setZoomRate(1.1f);
	    renderer.setBarSpacing(0.1f);   												   //单个柱子的柱距
	    renderer.setFitLegend(true);
	    renderer.setXLabelsAngle(-15);
	    renderer.setLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setXLabelsColor(Color.parseColor("#DEC988"));
	    
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.argb(0, 220, 228, 234));
	    renderer.setMarginsColor(Color.argb(0, 220, 228, 234));
	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),renderer, Type.DEFAULT);
	}
	
	/**
	 * Like getBarChartView5 but sets neither bar width nor spacing, so the renderer keeps whatever
	 * the caller or its defaults gave.
	 */
	public View getBarChartView6(Context context,XYMultipleSeriesRenderer renderer,String[] titles,List<double[]> values,String[] xTitles){
	    for(int i=0;i<titles.length;i++){
	    	renderer.getSeriesRendererAt(i).setDisplayChartValues(true);	  //显示柱体的值   
		    renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Align.CENTER);//值的对齐方式
	    }
	    
	    //重置X轴标识名称
	    for (int i = 0; i < xTitles.length; i++) {
			renderer.addXTextLabel(i+1, xTitles[i]);
		}
	    
	    renderer.setXLabels(0);
	    renderer.setYLabels(5);
	    renderer.setXLabelsAlign(Align.CENTER);  										   //X轴屏幕中间对齐
	    renderer.setYLabelsAlign(Align.LEFT);  										   //Y轴左对齐
	    renderer.setPanEnabled(true, false);  										   //左右可移动
	    renderer.setZoomRate(1.1f);
	    renderer.setFitLegend(true);
	    renderer.setXLabelsAngle(-15);
	    renderer.setLabelsColor(Color.parseColor("#DEC988"));
	    renderer.setXLabelsColor(Color.parseColor("#DEC988"));
	    
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.argb(0, 220, 228, 234));
	    renderer.setMarginsColor(Color.argb(0, 220, 228, 234));
	    return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),renderer, Type.DEFAULT);
	}
	

}
