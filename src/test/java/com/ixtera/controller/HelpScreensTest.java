/*
 * Walks the help and learning screens: the first-run walkthrough, the hub's Help tabs and support
 * chat, the video tutorials fed by YoutubeDataStandIn, the video player, the AR build web page and
 * the push message service. Every screen is started with start, which pushes its controller on
 * screens so close tears them down newest first. next finds the explicit intent a screen just
 * started and starts it, so each test reaches its screen along the taps a user makes. The YouTube
 * data object is built before each test, its base URL stored in preferences, and closed after it.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static com.ixtera.controller.FlightScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.joystick.ui.CutoutFragment;
import app.joystick.ui.SlideJoystickFragment;
import app.joystick.ui.SplashFragment;
import app.joystick.ui.SwingJoystickFragment;

import com.davidmiguel.multistateswitch.MultiStateSwitch;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixtera.controller.HelpFragments.YoutubePlayerActivity;
import com.ixtera.controller.helpers.ARBuildActivity;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.HelpActivity;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.ixtera.controller.multiwiiremote.WalkThroughActivity;
import com.lorraTec.BottomNavActivity;
import com.lorraTec.Tutorial.TutorialsActivity;
import com.lorraTec.Tutorial.fullScreenYouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import ui.screens.CoursesFragment;
import ui.screens.SupportFragment;
import ui.screens.TutorialFragment;

import youtube.YoutubeApiClient;
import youtube.standin.YoutubeDataStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class HelpScreensTest {
    /**
     * Rebuilt for each test in the Before method and closed in close.
     */
    private YoutubeDataStandIn youtube;
    /**
     * Used as a stack: start and openHub push, close pops, so later screens are destroyed before
     * the ones that opened them.
     */
    private final Deque<ActivityController<?>> screens = new ArrayDeque<>();

    @Before
    public void pointTheAppAtTheYoutubeStandIn() throws IOException {
        App app = App.getInstance();
        // Built with the app's own channel_id string resource.
        youtube = new YoutubeDataStandIn(0, app.getString(R.string.channel_id));
        // commit writes synchronously, so the setting is in place before any screen starts.
        app.prefsEditor.putString(YoutubeApiClient.BASE_URL_SETTING, youtube.baseUrl()).commit();
    }

    @After
    public void close() {
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        // Closed only after every screen has been destroyed.
        youtube.close();
    }

    @Test
    public void theFirstFlightShowsTheWalkthroughPageByPage() throws Exception {
        ActivityController<MainActivity> flight = FlightScreenTest.startSignedIn();
        screens.push(flight);
        App app = App.getInstance();
        // A first run: the flight screen shows the walkthrough when it comes to the front.
        app.prefsEditor.putInt("helpShowing", 1).commit();
        // The pause and resume bring the screen to the front again after the preference change.
        flight.pause().resume();
        WalkThroughActivity walk = next(flight.get(), WalkThroughActivity.class);
        // The flag reads 0 once the walkthrough has started.
        assertEquals(0, app.prefs.getInt("helpShowing", 1));

        assertTrue(page(walk) instanceof SplashFragment);
        View nextButton = walk.findViewById(R.id.btn_bottom_bottom);
        nextButton.performClick();
        // The looper clock runs one second after each tap, so the page change completes before the
        // shown page is read.
        idle(1000);
        assertTrue(page(walk) instanceof SwingJoystickFragment);
        assertEquals(View.VISIBLE, page(walk).requireView().findViewById(R.id.walkthrough_left_overlay).getVisibility());
        nextButton.performClick();
        idle(1000);
        assertTrue(page(walk) instanceof SlideJoystickFragment);
        assertEquals(View.VISIBLE, page(walk).requireView().findViewById(R.id.walkthrough_right_overlay).getVisibility());
        nextButton.performClick();
        idle(1000);
        assertTrue(page(walk) instanceof CutoutFragment);
        assertEquals(View.VISIBLE, page(walk).requireView().findViewById(R.id.walkthrough_done).getVisibility());
        // On the last page the next button is hidden, and the top button takes over as Finish.
        assertEquals(View.INVISIBLE, nextButton.getVisibility());

        TextView finish = walk.findViewById(R.id.btn_top_top);
        assertEquals("Finish", finish.getText().toString());
        finish.performClick();
        // Finish ends the walkthrough activity itself.
        assertTrue(walk.isFinishing());
    }

    @Test
    public void theHelpItemOpensTheHelpTabs() throws Exception {
        BottomNavActivity hub = openHub();
        ((BottomNavigationView) hub.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_help);
        // Selecting the help item starts HelpActivity rather than swapping a tab inside the hub.
        HelpActivity help = next(hub, HelpActivity.class);
        MultiStateSwitch tabs = help.findViewById(R.id.tabswitch);

        assertTrue(shownTab(help) instanceof CoursesFragment);
        // States 1 and 2 each get a short idle so the tab's fragment is in the container before it
        // is checked.
        tabs.selectState(1);
        idle(10);
        assertTrue(shownTab(help) instanceof TutorialFragment);
        tabs.selectState(2);
        idle(10);
        assertTrue(shownTab(help) instanceof SupportFragment);

        // The support tab's chat button opens the chat window (the visitor has no conversation yet).
        ConversationStore.clear();
        shownTab(help).requireView().findViewById(R.id.invokePlubo).performClick();
        // The chat start is recorded on the application's shadow, not on the help activity's.
        assertEquals(ChatActivity.class.getName(),
                shadowOf(help.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTutorialsListTheChannelsVideosAndPlayOne() throws Exception {
        TutorialsActivity tutorials = next(openSettingsButton(R.id.settings_tutorials), TutorialsActivity.class);
        RecyclerView list = tutorials.findViewById(R.id.youtubeRecyclerView);
        // The search also finds the channel itself, which is no video.
        awaitOnMain(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The count must equal videos().size(), so the channel's own search hit is not listed.
        assertEquals(youtube.videos().size(), list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // Served as "Unboxing &amp; your first flight".
        assertEquals(youtube.videos().get(0).title, ((TextView) first.findViewById(R.id.video_title)).getText().toString());

        first.performClick();
        // Tapping a row opens the full-screen player with that row's video id.
        assertPlays(next(tutorials, fullScreenYouTubePlayer.class), youtube.videos().get(0).id);
    }

    @Test
    public void thePlayerPlaysTheVideoItIsGiven() {
        // The id travels in the ArgVideoId extra.
        Intent intent = new Intent(App.getInstance(), YoutubePlayerActivity.class).putExtra("ArgVideoId", "tutCalib002");
        assertPlays(start(YoutubePlayerActivity.class, intent), "tutCalib002");
    }

    @Test
    public void theArBuildButtonShowsItsWebPage() throws Exception {
        ARBuildActivity build = next(openSettingsButton(R.id.settings_ar_build), ARBuildActivity.class);
        WebView page = build.findViewById(R.id.webView);
        // The WebView's shadow records the last URL loaded into it.
        assertEquals("https://xperie.nz/drone/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPushMessageReachesTheMessagingService() throws Exception {
        // As FCM delivers it: to the service that the manifest registers for the messaging event.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(App.getInstance().getPackageName())
                .putExtra("from", "/topics/news").putExtra("lesson", "trims");
        // The first service that resolves the messaging action in this package is taken, and its
        // class is loaded by name.
        ResolveInfo service = App.getInstance().getPackageManager().queryIntentServices(push, 0).get(0);
        Class<?> serviceClass = Class.forName(service.serviceInfo.name);
        // create and then startCommand with flags 0 and start id 1 deliver the intent as a started
        // command.
        Robolectric.buildService(serviceClass.asSubclass(android.app.Service.class), push).create().startCommand(0, 1);

        // The expected payload holds only lesson, so the from extra is not among the logged data.
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(log -> log.msg.equals("Message data payload: {lesson=trims}")));
    }

    /** The settings hub from the flight screen's menu button, on its Settings tab, after a tap on button. */
    private BottomNavActivity openSettingsButton(int button) throws Exception {
        BottomNavActivity hub = openHub();
        ((BottomNavigationView) hub.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_settings);
        // A short idle lets the Settings tab's views exist before the button is looked up.
        idle(10);
        hub.findViewById(button).performClick();
        return hub;
    }

    private BottomNavActivity openHub() throws Exception {
        ActivityController<MainActivity> flight = FlightScreenTest.startSignedIn();
        screens.push(flight);
        // The menu button on the flight screen starts the hub.
        flight.get().findViewById(R.id.menuButton).performClick();
        return next(flight.get(), BottomNavActivity.class);
    }

    /** Starts the screen that from started last, which must be screen. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // Intents without a component are skipped, so the screen's explicit intent must be in the
        // queue.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the new activity through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.push(controller);
        // A short idle runs work the screen posted while starting.
        idle(10);
        return controller.get();
    }

    /** The walkthrough page shown: the one that the pager marked visible to the user. */
    private static Fragment page(FragmentActivity walk) {
        for (Fragment fragment : walk.getSupportFragmentManager().getFragments()) {
            // The first fragment whose user-visible hint is set is taken as the current page.
            if (fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static Fragment shownTab(FragmentActivity help) {
        // The shown tab is whatever fragment currently sits in tabContainer.
        return help.getSupportFragmentManager().findFragmentById(R.id.tabContainer);
    }

    /**
     * Lets the device report its network, on which the player loads its page, and the page report
     * that the YouTube IFrame API and its player are ready, as its script does; then the player
     * loads the video.
     */
    private static void assertPlays(Activity player, String videoId) {
        ConnectivityManager network = player.getSystemService(ConnectivityManager.class);
        // The callbacks are called directly on the test thread, each told the active network is
        // available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onAvailable(network.getActiveNetwork());
        }
        idle(10);
        WebView page = webView(player.getWindow().getDecorView());
        // The bridge is fetched from the WebView's shadow under its interface name, and its two
        // calls are made in the script's order, API ready first.
        YouTubePlayerBridge script = (YouTubePlayerBridge) shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");
        script.sendYouTubeIFrameAPIReady();
        idle(10);
        script.sendReady();
        idle(10);
        // The load arrives as a javascript URL, so the last loaded URL must begin with the
        // loadVideo call for the id; on failure the message shows the actual URL.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:loadVideo('" + videoId + "'"));
    }

    private static WebView webView(View view) {
        // Depth-first over the view tree: the first WebView in child order wins, and null comes
        // back when the tree holds none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
