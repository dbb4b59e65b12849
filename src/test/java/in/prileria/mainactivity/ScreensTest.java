/*
 * Runs each screen under Robolectric and checks where it navigates, what it stores in preferences
 * and which URLs it loads. Helpers start an activity with setup and take the WebView as the first
 * child of the content frame. They also call, by reflection, methods on the JavaScript bridge
 * registered as AndroidFunction, acting as the page would. The app and the tests share the
 * userdetails preferences, so each test seeds them before starting a screen. The loop tests run
 * the same expectations against every class in WEB_SCREENS.
 */
package in.prileria.mainactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static final String PORTAL = "https://www.travel-portal.example/portal/index.php/android/";
	static final Class<?>[] WEB_SCREENS = {search_result.class, login.class, register.class};

	/**
	 * Uses the same file name and mode as the app, so values written here are the ones the screens
	 * read.
	 */
	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", Activity.MODE_PRIVATE);
	}

	Activity start(Class<?> screen, Intent intent) {
		return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
	}

	WebView view(Activity screen) {
		// Works only while the screen's content view is a WebView; any other first child makes the
		// cast throw ClassCastException.
		return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	ShadowWebView web(Activity screen) {
		return shadowOf(view(screen));
	}

	/** Plays the page: calls the screen's AndroidFunction bridge. */
	void page(Activity screen, String method, String... args) throws Exception {
		Object bridge = web(screen).getJavascriptInterface("AndroidFunction");
		// Every bridge argument is a String, so the parameter types are all String.class and
		// select the overload with that many arguments. A missing method throws
		// NoSuchMethodException.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
	}

	String next(Activity screen) {
		Intent started = shadowOf(screen).getNextStartedActivity();
		// Returns null when no activity was started. Each call consumes the intent it returns, so
		// a later call sees only starts made after it.
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void launchIntentOpensSearch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("in.prileria.mainactivity");
		assertEquals(search.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void searchStoresTextAndShowsResults() {
		Activity screen = start(search.class, null);
		((EditText) screen.findViewById(R.id.search_text)).setText("Goa");
		screen.findViewById(R.id.search_button).performClick();
		assertEquals("Goa", prefs().getString("last_search", null));
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(search_result.class.getName(), started.getComponent().getClassName());
		// The results screen is built from the captured intent. Its URL is the portal prefix
		// followed by search/ and the stored text, here search/Goa.
		assertEquals(PORTAL + "search/Goa", web(start(search_result.class, started)).getLastLoadedUrl());
	}

	@Test
	public void resultsExitSearch() throws Exception {
		Activity screen = start(search_result.class, null);
		page(screen, "exitsearch");
		assertEquals(search.class.getName(), next(screen));
	}

	@Test
	public void loginLoadsUserAndStoresId() throws Exception {
		// A seeded id of 5 gives the URL login/5. Storing 7 through the bridge replaces the id and
		// sets last_search to an empty string rather than removing it.
		prefs().edit().putString("user_id", "5").putString("last_search", "Goa").commit();
		Activity screen = start(login.class, null);
		assertEquals(PORTAL + "login/5", web(screen).getLastLoadedUrl());
		page(screen, "storeuserid", "7");
		assertEquals("7", prefs().getString("user_id", null));
		assertEquals("", prefs().getString("last_search", null));
	}

	@Test
	public void registerLoadsSearchAndStoresId() throws Exception {
		prefs().edit().putString("last_search", "Goa").commit();
		Activity screen = start(register.class, null);
		assertEquals(PORTAL + "register/Goa", web(screen).getLastLoadedUrl());
		page(screen, "storeuserid", "9");
		assertEquals("9", prefs().getString("user_id", null));
		assertEquals(search.class.getName(), next(screen));
	}

	@Test
	public void eachScreenOpensLoginAndRegister() throws Exception {
		for (Class<?> type : WEB_SCREENS) {
			Activity screen = start(type, null);
			page(screen, "loginwindow");
			// The class name is the assertion message, so a failure names the screen that broke.
			assertEquals(type.getName(), login.class.getName(), next(screen));
			page(screen, "registerwindow");
			assertEquals(type.getName(), register.class.getName(), next(screen));
		}
	}

	@Test
	public void eachScreenSignsOut() throws Exception {
		for (Class<?> type : WEB_SCREENS) {
			// The values are seeded again on every pass because the previous logout blanked them.
			prefs().edit().putString("user_id", "7").putString("last_search", "Goa").commit();
			Activity screen = start(type, null);
			page(screen, "logoutwindow");
			assertEquals(type.getName(), "", prefs().getString("user_id", null));
			assertEquals(type.getName(), "", prefs().getString("last_search", null));
			assertEquals(type.getName(), search_result.class.getName(), next(screen));
		}
	}

	@Test
	public void eachScreenKeepsPortalLinksAndOpensOthers() {
		for (Class<?> type : WEB_SCREENS) {
			Activity screen = start(type, null);
			WebView view = view(screen);
			ShadowWebView web = shadowOf(view);
			// An http link under the portal is handled in place: the client returns true, the
			// WebView loads the https form of the link and no activity is started.
			assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, PORTAL.replace("https:", "http:") + "hotels"));
			assertEquals(type.getName(), PORTAL + "hotels", web.getLastLoadedUrl());
			assertNull(type.getName(), shadowOf(screen).getNextStartedActivity());

			// A link to any other host is passed on as an ACTION_VIEW intent that carries the link
			// as its data.
			assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://maps.example/goa"));
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(type.getName(), Intent.ACTION_VIEW, started.getAction());
			assertEquals(type.getName(), "http://maps.example/goa", started.getDataString());

			// With checkActivities on, an intent that no activity resolves cannot start. The call
			// must still return true, and the screen must stay open.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://maps.example/goa"));
			assertFalse(type.getName(), screen.isFinishing());
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		}
	}

	@Test
	public void eachScreenBackKeyGoesBackThenFinishes() {
		for (Class<?> type : WEB_SCREENS) {
			Activity screen = start(type, null);
			// With two history entries, the first back press goes back once and is consumed. The
			// second press finishes the screen.
			web(screen).pushEntryToHistory(PORTAL + "a");
			web(screen).pushEntryToHistory(PORTAL + "b");
			assertTrue(back(screen));
			assertEquals(type.getName(), 1, web(screen).getGoBackInvocations());
			assertFalse(type.getName(), screen.isFinishing());

			back(screen);
			assertTrue(type.getName(), screen.isFinishing());
		}
	}

	boolean back(Activity screen) {
		// Returns whether the down event was consumed. The up event is also sent so that the key
		// press is complete.
		boolean taken = screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return taken;
	}
}
