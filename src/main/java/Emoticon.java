/*
 * Pairs an emoticon image with the number saved as an entry's mood.
 */
import javax.microedition.lcdui.Image;

public final  class Emoticon{
   Image icon;
   int iconNumber;
}
