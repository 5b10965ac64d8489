package com.landalio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landalio.android.LogBridge;
import com.landalio.android.TargetMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowViewScanner {
	// State for the arithmetic consistency checks below.
	public static int checkOne;
	public static int checkTwo;
	public static int checkBase;
	public static int checkRemainder;
	public static final String DECODED_TEXT;

	static {
		checkBase = 48;
		checkOne = 1;
		checkTwo = 2;
		final int key = KeySource.key();
		if ((checkOne + checkBase) * checkBase % checkTwo != checkRemainder) {
			checkBase = checkSeed();
			checkRemainder = checkSeed();
		}
		DECODED_TEXT = StringDecoder.decodeInterned("", (char) (key ^ 0x8e3f3edd),
				(char) (SeedSource.seed() ^ 0x8f820c6c));
	}

	private WindowViewScanner() {}

	public static void logMatchingViews(@NonNull TargetMap container,
	                                    @NonNull String packageName, @NonNull Activity currentActivity) {
		final View rootView = currentActivity.getWindow().getDecorView().getRootView();
		final List<View> windowViews = WindowViewScanner.getWindowViews(packageName);
		int mainIndex = -1;
		for (int i = 0; i < windowViews.size(); i++) {
			final View wView = windowViews.get(i);
			if (wView == rootView) {
				mainIndex = i;
			}
			if (mainIndex != -1 && i > mainIndex && !(wView instanceof OverlayTouchTracker.OverlayView)) {
				if (WindowViewScanner.findOwningActivity(wView, packageName) == currentActivity || wView.toString().contains(packageName)) {
					// Track views owned by the current Activity or associated with the same package.
					final String tag = StringDecoder.decodeInterned("", (char) (MaskSource.mask() ^ 0x5a0aef4c),
							(char) (KeySource.key() ^ 0x8e3f3ec6));
					final String prefix = StringDecoder.decodeInterned("", (char) (KeySource.key() ^ 0x8e3f3eb8),
							(char) (SaltSource.salt() ^ 0xd43d06cf));
					if ((checkBase + checkUnit()) * checkBase % checkTwo != checkRemainder) {
						checkBase = 29;
						checkRemainder = checkSeed();
					}
					LogBridge.d(tag, prefix + packageName + StringDecoder.decodeInterned("",
							(char) (SaltSource.salt() ^ 0xd43d0613), (char) (KeySource.key() ^ 0x8e3f3ece)) + wView);
					container.attachListeners(wView);
				}
			}
		}
	}
	
	@SuppressLint("ObsoleteSdkInt")
	private static List<View> getWindowViews(@NonNull String packageName) {
		final String entity = StringDecoder.decodeSecondaryInterned("", (char) (SaltSource.salt() ^ 0xd43d064a),
				(char) (MaskSource.mask() ^ 0x5a0aefc7), (char) (MaskSource.mask() ^ 0x5a0aef7b)) + packageName
				+ StringDecoder.decodeSecondaryInterned("", (char) (SeedSource.seed() ^ 0x8f820c2f),
				(char) (KeySource.key() ^ 0x8e3f3eb0), (char) (SaltSource.salt() ^ 0xd43d06cf));
		Object views = null;
		Class<?> wm = null;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				wm = Class.forName(StringDecoder.decodeSecondaryInterned("", (char) (SaltSource.salt() ^ 0xd43d069e),
						(char) (SaltSource.salt() ^ 0xd43d0614), (char) (SaltSource.salt() ^ 0xd43d06ca)));
				views = wm.getMethod(StringDecoder.decodeSecondaryInterned("", (char) (MaskSource.mask() ^ 0x5a0aefe5),
						(char) (SaltSource.salt() ^ 0xd43d0645), (char) (MaskSource.mask() ^ 0x5a0aef78))).invoke(null);
			}
			else {
				final String className = StringDecoder.decodeInterned("", (char) (SaltSource.salt() ^ 0xd43d0623),
						(char) (SeedSource.seed() ^ 0x8f820c6a));
				if (checkBase * (checkOne + checkBase) % checkModulus() != 0) {
					checkBase = 30;
					checkRemainder = checkSeed();
				}
				wm = Class.forName(className);
				views = wm.getMethod(StringDecoder.decodeSecondaryInterned("", (char) (KeySource.key() ^ 0x8e3f3e64),
						(char) (KeySource.key() ^ 0x8e3f3e68), (char) (KeySource.key() ^ 0x8e3f3ecc))).invoke(null);
			}
			return WindowViewScanner.readViewList(wm, views);
		}
		catch (Exception e) {
			LogBridge.e(StringDecoder.decodeInterned("", (char) (SaltSource.salt() ^ 0xd43d06fb),
					(char) (MaskSource.mask() ^ 0x5a0aef7c)), entity, e);
		}
		return new ArrayList<>();
	}

	/*	Get the Activity owning this Window View	*/
	public static Activity findOwningActivity(View wView, String packageName) {
		Window view = WindowViewScanner.getViewWindow(wView, packageName);
		if (view != null) {
			Context context = view.getDecorView().getContext();
			if (context != null) {
				return WindowViewScanner.unwrapActivity(context);
			}
		}
		return null;
	}

	@Nullable
	private static Window getViewWindow(@NonNull View view, @NonNull String packageName) {
		final int sdk = Build.VERSION.SDK_INT;
		final String view1 = StringDecoder.decodeInterned("", (char) (MaskSource.mask() ^ 0x5a0aef9b),
				(char) (SaltSource.salt() ^ 0xd43d06ca)) + packageName
				+ StringDecoder.decodeSecondaryInterned("", (char) (MaskSource.mask() ^ 0x5a0aef83),
				(char) (KeySource.key() ^ 0x8e3f3eeb), (char) (MaskSource.mask() ^ 0x5a0aef7a)) + sdk
				+ StringDecoder.decodeInterned("", (char) (MaskSource.mask() ^ 0x5a0aefa6),
				(char) (KeySource.key() ^ 0x8e3f3ec6));
		final String className;
		final char fieldKey1;
		final char fieldKey2;
		if (sdk > Build.VERSION_CODES.M) {
			className = StringDecoder.decodeInterned("", (char) (SeedSource.seed() ^ 0x8f820c9a),
					(char) (SaltSource.salt() ^ 0xd43d06cd));
			fieldKey1 = (char) (SaltSource.salt() ^ 0xd43d06a2);
			fieldKey2 = (char) (MaskSource.mask() ^ 0x5a0aef7c);
		}
		else if (sdk == Build.VERSION_CODES.M) {
			className = StringDecoder.decodeSecondaryInterned("", (char) (SaltSource.salt() ^ 0xd43d0627),
					(char) (SaltSource.salt() ^ 0xd43d06a5), (char) (SeedSource.seed() ^ 0x8f820c6e));
			fieldKey1 = (char) (SaltSource.salt() ^ 0xd43d0689);
			fieldKey2 = (char) (MaskSource.mask() ^ 0x5a0aef77);
		}
		else {
			className = StringDecoder.decodeInterned("", (char) (KeySource.key() ^ 0x8e3f3e78),
					(char) (SeedSource.seed() ^ 0x8f820c6a));
			fieldKey1 = (char) (SeedSource.seed() ^ 0x8f820c58);
			fieldKey2 = (char) (MaskSource.mask() ^ 0x5a0aef78);
		}
		final String s1 = StringDecoder.decodeInterned("", fieldKey1, fieldKey2);
		try {
			final Class<?> aClass = Class.forName(className);
			if (aClass.isInstance(view)) {
				final Field declaredField = aClass.getDeclaredField(s1);
				declaredField.setAccessible(true);
				return (Window) declaredField.get(view);
			}
			return null;
		}
		catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException ex) {
			final String tag = StringDecoder.decodeInterned("", (char) (MaskSource.mask() ^ 0x5a0aefe2),
					(char) (MaskSource.mask() ^ 0x5a0aef79));
			if ((checkOne + checkBase) * checkBase % checkModulus() != checkRemainder) {
				checkBase = checkSeed();
				checkRemainder = checkSeed();
			}
			LogBridge.d(tag, view1 + ex.getMessage());
			return null;
		}
	}

	private static List<View> readViewList(final Class<?> wmClass, final Object wmInstance) throws NoSuchFieldException,
			IllegalAccessException {
		final String s = StringDecoder.decodeSecondaryInterned("", (char) (KeySource.key() ^ 0x8e3f3edb),
				(char) (MaskSource.mask() ^ 0x5a0aef7e), (char) (KeySource.key() ^ 0x8e3f3eca));
		final Field viewFiled = wmClass.getDeclaredField(s);
		viewFiled.setAccessible(true);
		final Object viewObject = viewFiled.get(wmInstance);
		if (viewObject instanceof List) {
			return (List<View>) viewFiled.get(wmInstance);
		}
		if (viewObject instanceof View[]) {
			return Arrays.asList((View[]) viewFiled.get(wmInstance));
		}
		return new ArrayList<>();
	}

	@Nullable
	private static Activity unwrapActivity(@NonNull Context inputContext) {
		while (inputContext instanceof ContextWrapper) {
			if (inputContext instanceof Activity) {
				return (Activity) inputContext;
			}
			inputContext = ((ContextWrapper) inputContext).getBaseContext();
			if ((checkSeed() + checkOne) * checkSeed() % checkTwo != checkRemainder) {
				checkRemainder = 94;
			}
		}
		return null;
	}

	public static int checkSeed() {
		return 47;
	}

	public static int checkUnit() {
		return 1;
	}

	public static int checkModulus() {
		return 2;
	}
}
