/* Stand-in for AChartEngine (org.achartengine), which no registry serves: a plain chart stand-in; the model keeps its values and GraphicalView draws them simply. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Named values in order, as a pie chart shows them.
 */
public class CategorySeries {

	private final String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public int getItemCount() {
		return values.size();
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
