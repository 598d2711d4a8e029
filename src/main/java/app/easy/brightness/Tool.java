package app.easy.brightness;

import java.text.DecimalFormat;

public class Tool {
	/**
	 * @param x - a float number to format
	 * @return a string presenting the number rounded to at most one decimal place.
	 */
	public static String getDecimalFloat(float x) {
		// "#.#" drops a zero decimal, e.g. 50.0 gives "50" and 50.196 gives "50.2".
		final DecimalFormat df = new DecimalFormat("#.#");
		return df.format(x);
	}
}
