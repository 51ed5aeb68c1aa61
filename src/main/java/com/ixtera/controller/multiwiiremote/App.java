/*
 * Application subclass that builds shared state once in onCreate and exposes it through the static
 * instance and public fields. onCreate reads connection settings from the DRONE_PREFS preferences,
 * sets up default controller mappings, loads the logged-in user's profile through the content
 * provider or falls back to guest defaults, then creates the drone link and telemetry protocol.
 * Activities reach these objects through getInstance or getAppContext, so those return usable
 * values only after onCreate has run. releaseResources stops telemetry before disconnecting the
 * link.
 */
package com.ixtera.controller.multiwiiremote;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Vibrator;
import android.util.SparseArray;

import app.data.ControllerConfig;
import app.data.GamingProgress;
import app.data.User;
import app.data.UserSettings;
import app.device.ConnectionHelper;
import app.device.DeviceUtils;
import app.hexfile.TtsSpeaker;
import app.link.DroneLink;
import app.link.DroneLinkImpl;
import drone.msp.MspProtocol;
import drone.msp.MspSerialProtocol;
import storage.StorageUtils;

import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.galnovik.lib.GalnovikLib;

/**
 * Application-wide service locator for persisted settings, link state, and
 * shared runtime helpers.
 */
public class App extends Application {

	/**
	 * Assigned in onCreate; the static getters read it, so calling them before the application is
	 * created fails on a null reference.
	 */
	private static Application instance;

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static App getInstance() {
		return (App) App.instance;
	}

	/**
	 * Order matters only in that initCore creates the link and telemetry, and initHelper then
	 * builds the ConnectionHelper from appContext.
	 */
	public void initServices() {
		initCore();
		initHelper();
		
	}
	public void log(String text) {
		// Speech is gated by the user's sound setting; settings is assigned in both branches of
		// onCreate, so it is set before initServices runs.
		if(settings.isSounds())
		{
		logger.speak(text);
		}
	}
	public DroneLink flightController;
	public MspProtocol telemetry;
	private MainActivity activity;
	protected Context appContext;
	protected TtsSpeaker logger;
	public User user;
	public UserSettings settings;
	public GamingProgress personal;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public GalnovikLib galnovik;
	public ConnectionHelper connectionHelper;
	public SparseArray rankNames;
    public Vibrator vibrator;
	public int channel;
	public double trimX;
	public double trimY;
	public boolean armed;
	public boolean connected;
	public ControllerConfig primaryControls;
	public ControllerConfig secondaryControls;
	public String ipAddress;
	public String fallbackIp;
	public int defaultLimit = 50;
	/** Whether the flight screen sends the phone's position and compass heading to the drone. */
	public boolean positionEnabled;
	public boolean headingEnabled;
	public int port;


	/**
	 * Not getUser(): the compile-time android-all carries the framework's hidden
	 * ContextWrapper.getUser(), which returns a UserHandle.
	 */
	public User getLocalUser() {
		return this.user;
	}
	
	public MainActivity getActivity() {
		return this.activity;
	}

	public void initHelper() {
		connectionHelper = new ConnectionHelper(appContext);
		
	}

	/**
	 * Stops any running protocol before replacing it, so only one MspSerialProtocol drives
	 * flightController at a time; flightController must already be set, which initCore ensures.
	 */
	public void resetController() {
		if (telemetry != null)
			telemetry.stop();
		telemetry = new MspSerialProtocol(flightController);
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void releaseResources() {
		if (telemetry != null)
			telemetry.stop();
		if (flightController != null)
			flightController.disconnect();
	}

	protected void initCore() {
		// Returns early when the link already exists, so repeated calls keep the same connection
		// and telemetry.
		if (this.flightController != null)
			return;
		this.flightController = new DroneLinkImpl(appContext);
		resetController();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;
		// Each preference falls back to the default given here when the key is absent.
		prefs=getSharedPreferences("DRONE_PREFS", Context.MODE_PRIVATE);
		// The drone's addresses are these unless DRONE_PREFS holds others.
		ipAddress=prefs.getString("ipAddress", "192.168.4.1");
		channel=prefs.getInt("channel", 23);
		fallbackIp = prefs.getString("fallbackIp", "192.168.0.1");
		port = prefs.getInt("port", 9060);
		// A separate editor on the same preferences file is kept for later writes elsewhere in the
		// app.
		prefsEditor=getSharedPreferences("DRONE_PREFS",Context.MODE_PRIVATE).edit();
		prefsEditor.apply();
		logger = new TtsSpeaker(this);
        // secondaryControls keeps the defaults; primaryControls starts as a copy of them.
        primaryControls=new ControllerConfig(secondaryControls=new ControllerConfig(DeviceUtils.defaultController, 103, 11, -1.0F, 1.0F,
                14, -1.0F, 1.0F, 0, -1.0F, 1.0F, 1, -1.0F, 1.0F,
                101, 100, 102, 22,
                105, 104));

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		galnovik = new GalnovikLib();
		galnovik.LW93NativeInit(StorageUtils.getStorageRoot()
				+ "/DCIM/PlutoControllerPhotos");
		// The logged-in user id is passed as the only selection argument with a null selection; a
		// missing key falls back to the default user id.
		Cursor cur=getContentResolver().query(IxteraAviationContentProvider.userProfileUri,null,null,new String[]{prefs.getString("loggedInUser", "PLUTO_DEFAULT_USER")},null);
		// A null or empty cursor means no stored profile, and the else branch builds guest objects
		// that carry the same default user id.
		if(cur!=null && cur.moveToFirst()){
			// All three objects read their columns from the same first row of the joined profile
			// cursor.
			user=User.fromCursor(cur);
			settings=UserSettings.fromCursor(cur);
			personal=GamingProgress.fromCursor(cur);
		}
		else {
			user=new User();
			user.setDeveloper(false);
			user.setUserName("Guest User");
			user.setUserProfilePath(null);
			user.setUserId("PLUTO_DEFAULT_USER");
			settings=new UserSettings();
			settings.setUserId("PLUTO_DEFAULT_USER");
			settings.setFlightControl(0);
			settings.setFlightMode(0);
			settings.setFlightSensitivity(0);
			settings.setHeadFreeMode(false);
			settings.setSwipeControl(false);
			personal=new GamingProgress();
			personal.setLevelNo(0);
			personal.setTotalFlightTime(0.0f);
			personal.setPoints(0.0f);
			personal.setBestTime(0.0F);
			personal.setUserId("PLUTO_DEFAULT_USER");
		}

		// Runs after user and settings exist, because log() and later calls depend on settings.
		initServices();

		// Keys run from 1 to 10; SparseArray.get returns null for any other key, including 0.
		rankNames=new SparseArray();
		rankNames.put(1, "Trainee");
		rankNames.put(2, "Novice");
		rankNames.put(3, "Rookie");
		rankNames.put(4, "Competent");
		rankNames.put(5, "Skilled");
		rankNames.put(6, "Advanced");
		rankNames.put(7, "Expert");
		rankNames.put(8, "Master");
		rankNames.put(9, "Captain");
		rankNames.put(10, "Legend");


	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		releaseResources();
	}

}
