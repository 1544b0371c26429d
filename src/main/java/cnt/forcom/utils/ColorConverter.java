package cnt.forcom.utils;

import java.awt.Color;

/**
  * Класс для работы с "реальными" цветами. 
  * Есть методы для создания java.awt.Color по строке.
  */
public class ColorConverter {
    
        /**Вернет цвет фона по умолчанию.
         * Цвет фона запоминается в переменной DefaultBackground.
         * 
         * @return Color по умолчанию или null, если переменная не задана или не распознана
         */
	public static Color getDefaultBackground() {
		return ColorConverter.getColor(System.getProperty("DefaultBackground"));
	}

        /**Вернет цвет надписи по умолчанию.
         * Цвет надписи запоминается в переменной DefaultForeground.
         * 
         * @return Color по умолчанию или null, если переменная не задана или не распознана
         */
	public static Color getDefaultForeground() {	
		return ColorConverter.getColor(System.getProperty("DefaultForeground"));
	}
        
        /**Вернет реальное значение цвета по строковому описанию цвета.
         * Например строка "255,127,0"
         * вернет 100% красный, 50% зеленый и 0% синий.
         * Строку можно сгенерировать вот так: 
         * <code>
         * int red = 255; //100%
	 * int green = 127; //50%
	 * int blue = 0; //0%
	 * return getColor(red + "," + green + "," + blue);
         * </code>
         * 
         * Если цвет не распознан, вернется null.
         * 
         * @param color - строковое описание цвета - строка с кодами RGB через запятую.
         * @return - java.awt.Color обработанный на основании строкового описания цвета
         */

	public static Color getColor(String color) {

		if (color == null) return null;
		String[] cl = color.split("\\,");
		// Split on commas; the input must hold exactly three parts, e.g. "255,127,0" gives red
		// 255, green 127, blue 0. "1,2" and "1,2,3,4" give null, and so does "1,2," because split
		// drops trailing empty parts.
		try {
			if (cl.length != 3) return null;
			// Spaces are not trimmed, so "255, 127, 0" fails to parse and gives null, as does a
			// value outside 0..255, which the Color constructor rejects.
			return new Color(Integer.parseInt(cl[0]),
					Integer.parseInt(cl[1]),
					Integer.parseInt(cl[2]));
		} catch (IllegalArgumentException ex) {return null;}

	}

}
