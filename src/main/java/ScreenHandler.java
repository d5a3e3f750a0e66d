//A screen on the MobileDiary.entries stack, shown again when the screen above it leaves
public interface ScreenHandler
{
	void show();
}
