/*
 * Helpers for URL-encoding, XML escaping, building a date key from the clock and turning that key
 * back into display text. The clock methods shift the current time by the "timeOffset" setting,
 * and currentDateKey then parses Date.toString() into a twelve-digit year, month, day, hour and
 * minute key. formatEntryDate reads that key layout back using stripLeadingZeros.
 */
import java.util.Date;
import java.util.Vector;

//Diary util manipulates date & string
public final class DiaryUtil 
{
	/**
	 * Letters, digits and . - * _ / ~ pass through and a space becomes '+'. Any other character
	 * becomes its UTF-8 bytes as %XX, so '&' gives "%26".
	 */
	public static final String encodeUrl(String orig)
	{
		String modstr = "";

		char c0;

		for(int i=0; i < orig.length(); i++)
		{
		  c0 = orig.charAt(i);

		  if((c0 >= 'a' && c0 <= 'z') || (c0 >= 'A' && c0 <= 'Z') || 
			  (c0 >= '0' && c0 <= '9') || c0 == '.' || c0 =='-' || 
			  c0 == '*' || c0 == '_' || c0 =='/' || c0 == '~')
		  {
			modstr += c0;
		  }
		  else if(c0 ==' ')
		  {
			  modstr += '+';
		  }
		  else
		  {
			//percent-encode the character's UTF-8 bytes
			try
			{
				byte[] bytes = String.valueOf(c0).getBytes("UTF-8");
				for(int j=0; j < bytes.length; j++)
					modstr += "%" + Integer.toHexString((bytes[j] & 0xff) | 0x100).substring(1).toUpperCase();
			}
			catch(java.io.UnsupportedEncodingException e) {}
		  }
		}

		return modstr;
	}

	/**
	 * Replaces the five XML special characters with entities; every other character, a backslash
	 * included, is copied unchanged.
	 */
	public static final String escapeXml(String orig)
	{
		String esc = "";
		char c0;

		for(int i=0; i < orig.length(); i++)
		{
			c0 = orig.charAt(i);

			if(c0 == '"')
				esc +="&quot;";
			else if(c0 == '\'')
				esc +="&apos;";
			else if(c0 == '&')
				esc +="&amp;";
			else if(c0 == '<')
				esc +="&lt;";
			else if(c0 == '>')
				esc +="&gt;";

			else
				if(c0 == '\\')
					esc +="\\";
				else
					esc += c0;
		}

		return esc;
	}

	public static String currentTimestamp()
	{
		Date d = new Date();
		String timeZoneStr = MobileDiary.getSetting("timeOffset");
		int timeZone = 0;

		if(timeZoneStr != null)
			timeZone = Integer.parseInt(timeZoneStr);

		if(timeZone == 0)
		{
			return d.toString();
		}
		else
		{
			// Settings 1 to 4 shift the time by -30, -60, +30 and +60 minutes; any other value
			// leaves it unshifted.
			if(timeZone == 1) 
			{
				d.setTime(d.getTime() - 30*60*1000);
			}
			else if(timeZone == 2) 
			{
				d.setTime(d.getTime() - 60*60*1000);
			}
			else if(timeZone == 3) 
			{
				d.setTime(d.getTime() + 30*60*1000);
			}
			else if(timeZone == 4) 
			{
				d.setTime(d.getTime() + 60*60*1000);
			}
		
			return d.toString();
		}
	}

	public static String currentDateKey()
	{
		Date d = new Date();
		String timeZoneStr = MobileDiary.getSetting("timeOffset");
		int timeZone = 0;
		if(timeZoneStr != null)
			timeZone = Integer.parseInt(timeZoneStr);

		if(timeZone == 0)
		{
		}
		else if(timeZone == 1) 
		{
			d.setTime(d.getTime() - 30*60*1000);
		}
		else if(timeZone == 2) 
		{
			d.setTime(d.getTime() - 60*60*1000);
		}
		else if(timeZone == 3) 
		{
			d.setTime(d.getTime() + 30*60*1000);
		}
		else if(timeZone == 4) 
		{
			d.setTime(d.getTime() + 60*60*1000);
		}

		String timeStr = d.toString();
		int start=0, end=0;
		boolean foundWord = false;
		String month,monthInd,year,day,hour,min;
		Vector dStr = new Vector();

		int i;
		// Splits the text into words at spaces and colons, so "weekday month day hh:mm:ss zone
		// year" yields eight words.
		for(i=0; i < timeStr.length(); i++)
		{
			if(foundWord == false)
			{
				if((timeStr.charAt(i) ==' ') || (timeStr.charAt(i) ==':'))
				{
					//Do nothing. skip spaces
				}
				else
				{
					foundWord = true;
					start = i;
				}
			}
			else
			{
				if((timeStr.charAt(i) ==' ') || (timeStr.charAt(i) ==':'))
				{
					if(i - start > 0) //word has 1 letter or more 
					{
						end = i;
						dStr.addElement(timeStr.substring(start, end));
						foundWord = false;
					}
					else
					{
						start = i;
					}
				}
			}
		}

		//check for last word
		if(foundWord == true)
		{
			if(i - start > 0)
				dStr.addElement(timeStr.substring(start, i));
		}

		System.out.println("Date Vec" + dStr.toString());

		// The year is taken as the last word, so the parse works whether or not a time zone word
		// is present; month, day, hour and minute are words 1 to 4.
		year = (String) dStr.elementAt(dStr.size() - 1);
		month = (String) dStr.elementAt(1);
		day = (String) dStr.elementAt(2);
		hour = (String) dStr.elementAt(3);
		min = (String) dStr.elementAt(4);

		if(hour.length() == 1) //prepend "0"
			hour = "0"+hour;

		if(min.length() == 1) //prepend "0"
			min = "0"+min;

		if(day.length() == 1) //prepend "0"
			day =  "0"+day;

		if(month.equals("Jan"))
			monthInd = "01";
		else if(month.equals("Feb"))
			monthInd = "02";
		else if(month.equals("Mar"))
			monthInd = "03";
		else if(month.equals("Apr"))
			monthInd = "04";
		else if(month.equals("May"))
			monthInd = "05";
		else if(month.equals("Jun"))
			monthInd = "06";
		else if(month.equals("Jul"))
			monthInd = "07";
		else if(month.equals("Aug"))
			monthInd = "08";
		else if(month.equals("Sep"))
			monthInd = "09";
		else if(month.equals("Oct"))
			monthInd = "10";
		else if(month.equals("Nov"))
			monthInd = "11";
		else if(month.equals("Dec"))
			monthInd = "12";
		else 
			monthInd = month;

		// The result is year, month, day, hour and minute as one digit string, e.g. a year word,
		// "Mar" and day "5" at 9:07 give year + "03" + "05" + "09" + "07".
		return new String(year+monthInd+day+hour+min);
	}

	public static String formatEntryDate(String datetimeKey, int DATE_FORMAT, int CLOCK_FORMAT)
	{
		// Only a twelve-character key of the form written by currentDateKey is accepted; any other
		// length returns null.
		if(datetimeKey.length() != 12)
			return null;

		String year = stripLeadingZeros(datetimeKey.substring(0, 4));

		String month = stripLeadingZeros(datetimeKey.substring(4, 6));
		
		String day = stripLeadingZeros(datetimeKey.substring(6, 8));

		String hour = stripLeadingZeros(datetimeKey.substring(8, 10));

		String minute = stripLeadingZeros(datetimeKey.substring(10, 12));
			
		String formattedStr = null;

		// Format 1 gives day/month/year, 2 gives month/day/year, and any other value gives day,
		// three-letter month name and year.
		if(DATE_FORMAT == 1)
		{
			formattedStr = day + "/" + month + "/" + year;
		}
		else if(DATE_FORMAT == 2)
		{
			formattedStr = month + "/" + day + "/" + year;
		}
		else
		{
			//Default is day, month name, year
			String monthStr = null;
			
			if(month.equals("1"))
				monthStr = "Jan";
			else if(month.equals("2"))
				monthStr = "Feb";
			else if(month.equals("3"))
				monthStr = "Mar";
			else if(month.equals("4"))
				monthStr = "Apr";
			else if(month.equals("5"))
				monthStr = "May";
			else if(month.equals("6"))
				monthStr = "Jun";
			else if(month.equals("7"))
				monthStr = "Jul";
			else if(month.equals("8"))
				monthStr = "Aug";
			else if(month.equals("9"))
				monthStr = "Sep";
			else if(month.equals("10"))
				monthStr = "Oct";
			else if(month.equals("11"))
				monthStr = "Nov";
			else if(month.equals("12"))
				monthStr = "Dec";
			else 
				monthStr = "Unk";
			
			formattedStr = day + " " + monthStr + " " + year;
		}

		// Stripping turned "05" into "5", so the minute is padded back to two digits.
		if(minute.length() < 2) //prepend "0"
			minute = "0" + minute;

		String timeStr;

		if(CLOCK_FORMAT == 1)
		{
			//12 hour clock
			int hourVal = Integer.parseInt(hour);

			// 12-hour clock: hour 14 gives "2:05 pm", 12 gives "12:05 pm" and 0 gives "12:05 am".
			if(hourVal >= 12)
				timeStr = Integer.toString(hourVal > 12 ? hourVal - 12 : hourVal) + ":" + minute + " pm";
			else
				timeStr = Integer.toString(hourVal == 0 ? 12 : hourVal) + ":" + minute + " am";
		}
		else
		{
			timeStr = hour + ":" + minute;
		}

		return formattedStr + " " + timeStr;
	}

	/**
	 * "07" becomes "7", "10" stays "10", and an all-zero part becomes "0".
	 */
	private static String stripLeadingZeros(String datePart)
	{
		String retStr = "";

		for(int i=0; i < datePart.length(); i++)
		{
			if(!datePart.substring(i, i+1).equals("0"))
			{
				retStr = datePart.substring(i);
				break;
			}
		}

		if(retStr.equals(""))
			retStr = "0";
		
		return retStr;
	}
}
