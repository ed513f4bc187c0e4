import javax.microedition.lcdui.Canvas;

/**
 * Tracks key state as bit masks, one bit per key code. set and unset add the key's bit to a
 * pending pressed or released mask and update the live held mask. commitPending copies these into
 * the last masks and clears the pending pressed and released masks, so wasSet, wasCleared and
 * isSet always answer for the last committed frame. While enabled is false, any key event clears
 * the pending masks instead of recording.
 */
public final class KeyInput
{
	private static int flags = 0;

	private static int pendingSet = 0;

	private static int pendingClear = 0;

	private static int lastFlags = 0;

	private static int lastSet = 0;

	private static int lastClear = 0;

	public static boolean enabled = true;

	// Maps a key code to its bit flag.
	private static final int toFlag(int keyCode)
	{
		switch (keyCode)
		{
			case Canvas.KEY_NUM0:
				return 1;
			case Canvas.KEY_NUM1:
				return 2;
			case Canvas.KEY_NUM2:
				return 4;
			case Canvas.KEY_NUM3:
				return 8;
			case Canvas.KEY_NUM4:
				return 16;
			case Canvas.KEY_NUM5:
				return 32;
			case Canvas.KEY_NUM6:
				return 64;
			case Canvas.KEY_NUM7:
				return 128;
			case Canvas.KEY_NUM8:
				return 256;
			case Canvas.KEY_NUM9:
				return 512;

			case Canvas.KEY_STAR:
				return 2048;
			case Canvas.KEY_POUND:
				return 1024;

			case -11:
			case -7:
				return 131072;
			case -6:
				return 65536;
			case -5:
				return 262144;
			case -4:
				return 32768;
			case -3:
				return 16384;
			case -2:
				return 8192;
			case -1:
				return 4096;
		}
		return 0;
	}

	/**
	 * This also clears the held mask, so keys still down are no longer reported by isSet after the
	 * next commit.
	 */
	public static final void resetPending()
	{
		flags = 0;
		pendingSet = 0;
		pendingClear = 0;
	}
	public static final void commitPending()
	{
		lastSet = pendingSet;
		lastFlags = flags;
		lastClear = pendingClear;
		pendingSet = 0;
		pendingClear = 0;
	}
	public static final boolean wasSet(int keyFlag)
	{
		if ((lastSet & keyFlag) != 0)
			return true;
		else
			return false;
	}
	public static final boolean wasCleared(int keyFlag)
	{
		if ((lastClear & keyFlag) != 0)
			return true;
		else
			return false;
	}
	public static final boolean isSet(int keyFlag)
	{
		if ((lastFlags & keyFlag) != 0)
			return true;
		else
			return false;
	}
	public static final void set(int keyCode)
	{
		if (!enabled)
		{
			resetPending();
			return;
		}

		int flag = toFlag(keyCode);
		pendingSet |= flag;
		flags |= flag;
	}
	public static final void unset(int keyCode)
	{
		if (!enabled)
		{
			resetPending();
			return;
		}

		int flag = toFlag(keyCode);
		pendingClear |= flag;
		flags &= ~flag;
	}
}
