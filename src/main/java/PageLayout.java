import java.util.Vector;

import javax.microedition.lcdui.Canvas;

//A page of images, texts and fields that ScreenUtil lays out into rows and draws on its canvas
public final class PageLayout
{
	//0 - items flow into rows, 1 - list: every image begins a row of its own
	public int layoutMode = 0;

	Canvas canvas;
	//each item is {Image or String, Integer row flag, Integer field index or -1}
	Vector items = new Vector();
	Vector fieldValues = new Vector();
	int selectedField = 0;
	int scrollY = 0;
}
