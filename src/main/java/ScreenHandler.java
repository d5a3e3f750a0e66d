//A screen on the MobileDiary.screens stack, shown again when the screen above it leaves
public interface ScreenHandler
{
	void show();
}
