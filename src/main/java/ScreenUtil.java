import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//ScreenUtil holds the emoticon tables and lays out, scrolls and draws the pages of the canvases.
//An item added with the flag 1 begins a new row, with 0 it follows on the current row;
//what does not fit the width goes on to the next row, and long text wraps.
public final class ScreenUtil
{
	public static final int TEXT_COLUMN = 0;
	public static final int MOOD_COLUMN = 1;

	//Row n describes the emoticon numbered n: the text it inserts into an entry, and its mood name.
	//An entry stores n as its mood; 0 is no mood.
	public static final String[][] iconNames = {
		{"", ""},
		{":)", "Happy"},
		{":(", "Sad"},
		{":D", "Laughing"},
		{";)", "Wink"},
		{":O", "Surprised"},
		{":@", "Angry"}
	};

	//mood name -> Emoticon
	public static Hashtable emoticons;
	//emoticon text -> Emoticon
	public static Hashtable emoticonsByKey;

	public static final int MOVE_UP = 1, MOVE_DOWN = 2;

	//Loads the emoticons once
	public static void init()
	{
		if(emoticons != null)
			return;

		emoticons = new Hashtable();
		emoticonsByKey = new Hashtable();
		for(int n = 1; n < iconNames.length; n++)
		{
			Emoticon e = new Emoticon();
			e.iconNumber = n;
			try {
				e.icon = Image.createImage("/emoticon" + n + ".png");
			} catch(Exception ex) {
				System.out.println("Loading emoticon image error!!!");
			}
			emoticons.put(iconNames[n][MOOD_COLUMN], e);
			emoticonsByKey.put(iconNames[n][TEXT_COLUMN], e);
		}
	}

	public static void bindPage(PageLayout page, Canvas canvas)
	{
		page.canvas = canvas;
	}

	public static void addImage(Image image, PageLayout page, int rowFlag)
	{
		if(image != null)
			addItem(image, page, rowFlag);
	}

	public static void addText(String text, PageLayout page, int rowFlag)
	{
		addItem(text, page, rowFlag);
	}

	//Starts a selectable field: the items added after it, up to the next field, belong to it
	public static void addField(String label, String value, PageLayout page)
	{
		page.fieldValues.addElement(value);
	}

	public static String pickSelected(PageLayout page)
	{
		if(page == null || page.fieldValues.size() == 0)
			return null;
		return (String) page.fieldValues.elementAt(page.selectedField);
	}

	public static Image renderPage(PageLayout page)
	{
		Vector pieces = layout(page, page.canvas.getWidth());
		int width = 1, height = 1;
		for(int i = 0; i < pieces.size(); i++)
		{
			Piece p = (Piece) pieces.elementAt(i);
			width = Math.max(width, p.x + p.w);
			height = Math.max(height, p.y + p.h);
		}

		Image image = Image.createImage(width, height);
		drawPieces(image.getGraphics(), pieces, 0);
		return image;
	}

	//move: 0 none, 1 UP, 2 DOWN. UP/DOWN select the previous/next field on a page with fields,
	//and scroll the page otherwise. With totalPage > 0 a page navigator is drawn at the bottom.
	public static void paintPage(PageLayout page, Graphics g, int move, boolean nextOk,
			boolean prevOk, int currPage, int totalPage)
	{
		Font font = Font.getDefaultFont();
		int width = page.canvas.getWidth(), fullHeight = page.canvas.getHeight();
		int height = (totalPage > 0) ? fullHeight - font.getHeight() - 2 : fullHeight;
		Vector pieces = layout(page, width);

		int contentHeight = 0, fieldTop = Integer.MAX_VALUE, fieldBottom = 0;
		int fields = page.fieldValues.size();
		if(fields > 0)
		{
			if(move == MOVE_UP && page.selectedField > 0)
				page.selectedField--;
			else if(move == MOVE_DOWN && page.selectedField < fields - 1)
				page.selectedField++;
		}
		for(int i = 0; i < pieces.size(); i++)
		{
			Piece p = (Piece) pieces.elementAt(i);
			contentHeight = Math.max(contentHeight, p.y + p.h);
			if(fields > 0 && p.field == page.selectedField)
			{
				fieldTop = Math.min(fieldTop, p.y);
				fieldBottom = Math.max(fieldBottom, p.y + p.h);
			}
		}

		if(fieldBottom > 0)
		{
			//keep the selected field in sight
			if(fieldBottom > page.scrollY + height)
				page.scrollY = fieldBottom - height;
			if(fieldTop < page.scrollY)
				page.scrollY = fieldTop;
		}
		else if(move == MOVE_UP)
			page.scrollY -= font.getHeight();
		else if(move == MOVE_DOWN)
			page.scrollY += font.getHeight();
		page.scrollY = Math.max(0, Math.min(page.scrollY, contentHeight - height));

		g.setColor(0xffffff);
		g.fillRect(0, 0, width, fullHeight);
		drawPieces(g, pieces, -page.scrollY);
		if(fieldBottom > 0)
		{
			g.setColor(0x0000ff);
			g.drawRect(0, fieldTop - page.scrollY, width - 1, fieldBottom - fieldTop - 1);
		}

		if(totalPage > 0)
		{
			g.setColor(0xdddddd);
			g.fillRect(0, height, width, fullHeight - height);
			g.setColor(0x000000);
			g.setFont(font);
			g.drawString(Localizer.translate("Page:") + " " + currPage + "/" + totalPage,
					width / 2, height + 1, Graphics.TOP | Graphics.HCENTER);
			//LEFT goes on to the next page, RIGHT back to the previous one
			if(nextOk)
				g.drawString("<", 2, height + 1, Graphics.TOP | Graphics.LEFT);
			if(prevOk)
				g.drawString(">", width - 2, height + 1, Graphics.TOP | Graphics.RIGHT);
		}
	}

	private static void addItem(Object content, PageLayout page, int rowFlag)
	{
		page.items.addElement(new Object[] {content, new Integer(rowFlag),
				new Integer(page.fieldValues.size() - 1)});
	}

	//A laid out piece of an item: an image or one line of text
	private static final class Piece
	{
		Object content;
		int x, y, w, h, field;
	}

	private static Vector layout(PageLayout page, int width)
	{
		Font font = Font.getDefaultFont();
		Vector pieces = new Vector();
		int x = 0, y = 0, rowHeight = 0, rowStart = 0;

		for(int i = 0; i < page.items.size(); i++)
		{
			Object[] item = (Object[]) page.items.elementAt(i);
			boolean isImage = item[0] instanceof Image;
			String rest = isImage ? null : (String) item[0];
			boolean newRow = ((Integer) item[1]).intValue() == 1 || (page.layoutMode == 1 && isImage);

			while(true)
			{
				boolean rowUsed = pieces.size() > rowStart;
				int w, h, n = 0;
				if(isImage)
				{
					w = ((Image) item[0]).getWidth();
					h = ((Image) item[0]).getHeight();
				}
				else
				{
					n = rest.length();
					while(n > 0 && x + font.substringWidth(rest, 0, n) > width)
						n--;
					if(n < rest.length())
					{
						//break after the last space that fits; a word that fits nowhere
						//on this row goes on to the next one, or is cut on an empty row
						int space = rest.lastIndexOf(' ', n - 1);
						if(space >= 0)
							n = space + 1;
						else if(rowUsed)
							n = rest.length();
						else
							n = Math.max(n, 1);
					}
					w = font.substringWidth(rest, 0, n);
					h = font.getHeight();
				}

				if(rowUsed && (newRow || x + w > width))
				{
					centerRow(pieces, rowStart, rowHeight);
					y += rowHeight;
					x = 0;
					rowHeight = 0;
					rowStart = pieces.size();
					newRow = false;
					continue;
				}
				newRow = false;

				Piece p = new Piece();
				p.content = isImage ? item[0] : rest.substring(0, n);
				p.x = x;
				p.y = y;
				p.w = w;
				p.h = h;
				p.field = ((Integer) item[2]).intValue();
				pieces.addElement(p);
				x += w;
				rowHeight = Math.max(rowHeight, h);

				if(isImage || n == rest.length())
					break;
				rest = rest.substring(n);
				newRow = true;
			}
		}
		centerRow(pieces, rowStart, rowHeight);
		return pieces;
	}

	private static void centerRow(Vector pieces, int rowStart, int rowHeight)
	{
		for(int i = rowStart; i < pieces.size(); i++)
		{
			Piece p = (Piece) pieces.elementAt(i);
			p.y += (rowHeight - p.h) / 2;
		}
	}

	private static void drawPieces(Graphics g, Vector pieces, int dy)
	{
		g.setColor(0x000000);
		g.setFont(Font.getDefaultFont());
		for(int i = 0; i < pieces.size(); i++)
		{
			Piece p = (Piece) pieces.elementAt(i);
			if(p.content instanceof Image)
				g.drawImage((Image) p.content, p.x, p.y + dy, Graphics.TOP | Graphics.LEFT);
			else
				g.drawString((String) p.content, p.x, p.y + dy, Graphics.TOP | Graphics.LEFT);
		}
	}
}
