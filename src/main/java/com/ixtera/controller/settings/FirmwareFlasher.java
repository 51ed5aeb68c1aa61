/*
 * Lets the user pick, download and write a hex firmware image to a flight controller through the
 * app's telemetry link. Choosing a file in the spinner runs LoadHexTask, which parses it into
 * hexBlocks and sets hexLoaded, the flag that gates the flash button. A press while unconnected
 * runs ConnectTask. A later press while connected starts FlashTask, which runs a reply-gated
 * handshake and then loops over writeNextBlock; the two share the block cursor fields and steer
 * each other through writeStep and flashDone. A tabbed RecyclerView catalogue queues
 * DownloadManager downloads, and the completion broadcast refreshes the file list.
 */
package com.ixtera.controller.settings;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.davidmiguel.multistateswitch.MultiStateSwitch;
import com.ixtera.controller.multiwiiremote.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import compat.PermissionHelper;
import app.hexfile.DataRecord;
import app.hexfile.HexFileReader;
import app.hexfile.HexParser;
import drone.msp.MspProtocol;
import drone.msp.WifiConnectReceiver;
import app.device.DeviceUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

public class FirmwareFlasher extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{
	/**
	 * Cleared by ConnectTask.onPreExecute and read by onConnectAttemptFinished to choose between
	 * opening WiFi settings and the "cannot be accessed" toast. It is public and static, so code
	 * outside this class can set it; this class only clears it.
	 */
	public static boolean plutoWifiUnreachable;
	/**
	 * Static copies of the launching intent's "hex_url" and "hex_filename" extras, read by the
	 * "Experience_PLUTO" case of downloadSelectedFirmware. Being static, they outlive the activity
	 * instance that stored them.
	 */
	private static String intentHexUrl;
	private static String intentHexFile;
	/**
	 * Set by onItemSelected just before a new LoadHexTask starts; the task reads it on its
	 * background thread.
	 */
	private Uri selectedFileUri;
	private ProgressDialog progressDialog;
	/**
	 * A fresh parser is made in LoadHexTask.onPreExecute for every load, and its valid flag is
	 * read after parsing.
	 */
	private HexParser hexParser;
	/**
	 * Parsed DataRecord entries, each with a base address, a byte count and a data list;
	 * writeNextBlock walks them in list order.
	 */
	private ArrayList hexBlocks;
	/**
	 * Rebuilt by writeNextBlock once the last record is written, holding one DataRecord whose base
	 * is the first record's base.
	 */
	private ArrayList writeBlocks;
	protected App app;
	/**
	 * Both hold the last byte read from the link; the handshake and writeNextBlock move on only
	 * when it is 121, which is the same value as 0x79.
	 */
	private int replyStatus;
	private byte lastReply;
	private boolean hexLoaded;
	/**
	 * Set during the first handshake exchange and used to pick between two command sequences in
	 * the third and fourth exchanges.
	 */
	private boolean bootloaderV2;
	/**
	 * A value of 1 asks flashDevice's loop to call writeNextBlock again; every call clears it
	 * first, so any failed reply ends the loop.
	 */
	private int writeStep;
	/**
	 * Becomes 1 only when writeNextBlock finds no record left; onFlashDone reports success from
	 * this field alone.
	 */
	private int flashDone;
	private View decorView;
	private Spinner fileSpinner;
	/**
	 * Parallel lists kept at the same index: the spinner shows fileNames, and onItemSelected reads
	 * the Uri at the chosen position.
	 */
	private ArrayList fileNames;
	private ArrayList fileUris;
	private ArrayAdapter fileAdapter;
	private LoadHexTask loadTask;
	private FlashTask flashTask;
	private DownloadManager downloadManager;
	/**
	 * Id of the most recent enqueue; downloadReceiver ignores completions with other ids, so only
	 * the latest download enables flashing.
	 */
	private long downloadId;
	/**
	 * Index of the last entry in hexBlocks, the bound both for summing the byte total and for
	 * advancing records.
	 */
	private long lastBlockIndex;
	/**
	 * Device address of the next byte to send; it starts at a record's base and grows by each
	 * chunk's size.
	 */
	private long blockAddress;
	/**
	 * Index into writeBlocks, set to 0 when writing ends.
	 */
	private int writeBlockIndex;
	/**
	 * blockIndex selects the current record in hexBlocks and blockOffset the next unsent byte
	 * within its data.
	 */
	private int blockIndex;
	private int blockOffset;
	/**
	 * bytesWritten counts bytes sent across all records, and totalBytes is the sum of all record
	 * counts; their ratio drives the progress bar.
	 */
	private int bytesWritten;
	private int totalBytes;
	/**
	 * Share of the bar, from 0 to 90, that writing has covered; 10 is added on top for the
	 * handshake part.
	 */
	private float progressFraction;
	private Button flashButton;
	private FirmwareAdapter itemAdapter;
	private MultiStateSwitch stateSwitch;
	/**
	 * Last tab chosen on stateSwitch; the mode buttons reselect it so the list is rebuilt for the
	 * same tab.
	 */
	private int selectedTab = 0;
	private FirebaseAnalytics analytics;

	/**
	 * Scans the public Downloads folder for files whose names contain any of four fixed substrings
	 * and appends the new ones to both lists. Every destination name built by
	 * downloadSelectedFirmware carries one of those substrings, so finished downloads show up
	 * here. A null from listFiles, as for a missing or unreadable folder, leaves the lists
	 * untouched.
	 */
	private void refreshFileList() {
		// Retrieve the list of files in the Download directory
		File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
		File[] files = downloadsDir.listFiles();

		if (files != null) {
			for (File file : files) {
				if (file.getName().contains("MAGIS") || file.getName().contains("Primus") || file.getName().contains("AddOn") || file.getName().contains("PB_")) {
					// The Uri is built from the absolute path, so the contains check below skips
					// files already listed, and repeated calls after each download add no
					// duplicates.
					Uri fileUri = Uri.parse("file://" + file.getAbsolutePath());
					if(!fileUris.contains(fileUri)){
						fileNames.add(file.getName());
						fileUris.add(Uri.parse("file://" + file.getAbsolutePath()));
					}
				}
			}

			// The last appended name is selected; listFiles gives no set order, so that is not
			// always the newest file. A changed selection reaches onItemSelected, which loads that
			// file.
			if (fileNames.size() > 0) {
				fileSpinner.setSelection(fileNames.size() - 1); // Select the last filename
				fileAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads and parses the selected file off the UI thread. It holds the activity only through a
	 * WeakReference, and each step checks that the activity still exists and the task is not
	 * cancelled. Results are written straight into the activity's hexBlocks and hexLoaded, and
	 * onLoadDone enables the flash button from hexLoaded.
	 */
	private static class LoadHexTask extends AsyncTask {

		WeakReference activityReference;
		ProgressDialog dialog;

		LoadHexTask(FirmwareFlasher activity) {
			activityReference = new WeakReference<FirmwareFlasher>(activity);
		}
		@Override
		protected void onPreExecute() {
			FirmwareFlasher activity = (FirmwareFlasher) activityReference.get();
			if (activity != null && !isCancelled()) {
				activity.hexParser = new HexParser();
				// The dialog is created only when the activity was alive here; the later callbacks
				// update or dismiss this same dialog.
				dialog = ProgressDialog.show(activity, "ProgressDialog", "Reading hex file..");
			}
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return loadHexFile((String[])params);
		}
		@Override
		protected void onPostExecute(Object message) {
			onLoadDone((String)message);
		}
		@Override
		protected void onProgressUpdate(Object[] status) {
			onLoadProgress((String[])status);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}

		protected String loadHexFile(String... params) {
			FirmwareFlasher activity = (FirmwareFlasher) activityReference.get();
			if (activity != null && !isCancelled()) {
				HexFileReader reader = new HexFileReader();
				// reader.read returns the file as lines, using the activity as context; a null
				// result is treated as an empty file.
				String[] hexFileLines = reader.read(activity, activity.selectedFileUri);
				if (hexFileLines != null) {
					activity.hexBlocks = activity.hexParser.parse(hexFileLines);
					// The parser refuses a file with a malformed line or a bad checksum.
					activity.hexLoaded = activity.hexBlocks != null && activity.hexParser.valid;
				} else {
					// publishProgress reaches onLoadProgress on the UI thread, which shows this
					// text in the dialog until onLoadDone dismisses it.
					publishProgress(new String[]{"Reading empty file.."});
					activity.hexLoaded = false;
				}
			}
			// Always null; the outcome travels through hexLoaded instead of the return value.
			return null;
		}

		protected void onLoadProgress(String... status) {
			dialog.setMessage(status[0]);
		}

		/**
		 * Runs on the UI thread after loading; a failed or empty load leaves the flash button
		 * disabled.
		 */
		protected void onLoadDone(String response) {
			dialog.dismiss();
			FirmwareFlasher activity = (FirmwareFlasher) activityReference.get();
			if (activity != null && !isCancelled()) {
				activity.flashButton.setEnabled(activity.hexLoaded);
			}
		}

	}

	/**
	 * Opens the telemetry connection on a background thread behind a non-cancelable dialog, then
	 * hands the outcome to onConnectAttemptFinished. Like LoadHexTask, it reaches the activity
	 * only through a WeakReference.
	 */
	private static class ConnectTask extends AsyncTask {

		private final ProgressDialog dialog;
		WeakReference activityReference;

		ConnectTask(FirmwareFlasher activity) {
			activityReference = new WeakReference<FirmwareFlasher>(activity);
			// Built here with the activity as context, because the background steps keep only the
			// weak reference.
			this.dialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// Cleared before every attempt, so a value left by an earlier attempt does not
				// steer onConnectAttemptFinished.
				FirmwareFlasher.plutoWifiUnreachable = false;
				dialog.setMessage("connecting");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return connectDrone((String[])params);
		}

		@Override
		protected void onPostExecute(Object message) {
			onConnectDone((String)message);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			FirmwareFlasher activity = (FirmwareFlasher) activityReference.get();
			if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		protected String connectDrone(String... params) {
			try {
				FirmwareFlasher activity = (FirmwareFlasher) activityReference.get();
				if (activity != null && !isCancelled()) {
					// Starts from fallbackIp and port; when DeviceUtils.isSameNetwork accepts the
					// phone's current WiFi address, ipAddress and channel are used instead. An
					// UnknownHostException keeps the fallback pair.
					String address = activity.app.fallbackIp;
					int channel = activity.app.port;
					try {
						if (DeviceUtils.isSameNetwork(activity.wifiManager.getConnectionInfo().getIpAddress(), activity)) {
							address = activity.app.ipAddress;
							channel = activity.app.channel;
						}
					} catch (UnknownHostException e) {
						Log.e("ConnectDrone", "doInBackground: UnknownHostException", e);
					}
					Thread connectionThread =
						activity.app.telemetry.connect(address, channel, 20);
					// connect may return null, in which case there is no thread to wait for.
					if (connectionThread != null){
						try {
							// Blocks this background thread until the connection thread ends, so
							// onConnectDone runs only after the attempt has finished.
							connectionThread.join();
						} catch (InterruptedException e) {
							Log.e("ConnectDrone", "doInBackground: InterruptedException", e);
						}
					}
				}
			} catch (Exception e) {
				// Any other failure is logged and the task still completes normally, so
				// onConnectDone still runs.
				Log.e("ConnectDrone", "doInBackground: Exception", e);
			}
			return null;
		}

		/**
		 * Dismisses the dialog only while the activity is alive, but calls
		 * onConnectAttemptFinished whenever the activity exists, since that method makes its own
		 * check.
		 */
		protected void onConnectDone(String response) {
			FirmwareFlasher activity = (FirmwareFlasher) activityReference.get();
			if (activity != null && !isCancelled()) {
				if (!activity.isDestroyed() && !activity.isFinishing()) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				activity.onConnectAttemptFinished();
			}
		}

	}

	/**
	 * Chooses among three outcomes once a connect attempt ends. When connected, the flash button
	 * reads "Flash" and is ready for a second press. When not connected and plutoWifiUnreachable
	 * is false, a toast reports the wrong WiFi and the WiFi settings open with wifiReceiver
	 * registered for connectivity changes. Otherwise a toast says the WiFi cannot be reached.
	 * Nothing runs once the activity is finishing or destroyed.
	 */
	private void onConnectAttemptFinished() {
		if (!isFinishing() && !isDestroyed()) {
			if (app.flightController.connected) {
				flashButton.setTextColor(-15549808);
				flashButton.setText("Flash");
				app.log("Pluto, Connected");
				DeviceUtils.vibrate(app, 50L);
				return;
			}
			if (!plutoWifiUnreachable) {
				DeviceUtils.showToast("You are connected to wrong WiFi", this);
				// On API 27 and later, settings open only when fine location permission is already
				// granted; when it is missing, the method returns without opening them.
				if (Build.VERSION.SDK_INT >= 27) {
					String[] perms = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
					ArrayList permsToRequest = new ArrayList();
					permissionGranted = true;
					for (String perm : perms) {
						if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
							permsToRequest.add(perm);
							permissionGranted = false;
						}
					}
					if (!permissionGranted) {
						if (!isFinishing() && !isDestroyed()) {
						}
						return;
					}
					// Registered before leaving for settings; onActivityResult with
					// WIFI_REQUEST_CODE, or onDestroy, unregisters it.
					wifiReceiver = new WifiConnectReceiver();
					registerReceiver(wifiReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
					startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), WIFI_REQUEST_CODE);
					return;
				}
				// Below API 27, settings open with no permission check.
				wifiReceiver = new WifiConnectReceiver();
				registerReceiver(wifiReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
				startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), WIFI_REQUEST_CODE);
				return;
			}
			DeviceUtils.showToast("Pluto wifi can not be accessed", this);
		} else{
			Log.d("FirmwareFlasher", "afterConnectAttempt: Activity is finishing or destroyed");
		}
	}
	/**
	 * Analytics payload shared by every openProductLink call.
	 */
	Bundle dronesBundle = new Bundle();
	/**
	 * Opens the product page matching selectedAddOn, which a card's link button sets, through
	 * ACTION_VIEW and logs a matching analytics event. A title with no case here, such as the
	 * camera item of the add-ons tab, does nothing.
	 */
	private void openProductLink() {

		switch (selectedAddOn) {
			case "Laser-Tag":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/laser-tag/")));
				dronesBundle.putString("Laser_TagBuyLink", "To LaserTag Buy link");
				analytics.logEvent("LaserTagBuyLink", dronesBundle);
				break;
			case "PPM":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/ppm-receiver-rx-2a-pro/")));
				dronesBundle.putString("ppmBuyLink","To PPM Buy link");
				analytics.logEvent("ppmBuyLink",dronesBundle);
				break;
			case "X Hybrid":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/x-hybrid/")));
				dronesBundle.putString("xHybridBuyLink", "To xHybrid Buy link");
				analytics.logEvent("xHybridBuyLink", dronesBundle);
				break;
			case "X Ranging":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/x-ranging-addon/")));
				dronesBundle.putString("xRangingBuyLink", "To xRanging Buy link");
				analytics.logEvent("xRangingBuyLink", dronesBundle);
				break;
			case "Hooter":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/hooter/")));
				dronesBundle.putString("hooterBuyLink", "To Hooter Buy link");
				analytics.logEvent("hooterBuyLink", dronesBundle);
				break;
			case "Led":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/store/")));
				dronesBundle.putString("ledBuyLink", "To Led Buy link");
				analytics.logEvent("ledBuyLink", dronesBundle);
				break;
			case "Claw":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/mini-claw/")));
				dronesBundle.putString("ClawBuyLink", "To Claw Buy link");
				analytics.logEvent("ClawBuyLink", dronesBundle);
				break;
			case "Hovercraft":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/pluto-hover-add-on/")));
				dronesBundle.putString("hoverCraftBuyLink", "To hoverCraft Buy link");
				analytics.logEvent("hoverCraftBuyLink", dronesBundle);
				break;
			case "Rover":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/rover-x/")));
				dronesBundle.putString("RoverBuyLink", "To Rover Buy link");
				analytics.logEvent("RoverBuyLink", dronesBundle);
				break;
			case "Pluto 1.2":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/pluto-1-2/")));
				dronesBundle.putString("Pluto1_2BuyLink", "To Pluto 1.2 Buy link");
				analytics.logEvent("Pluto1_2BuyLink", dronesBundle);
				break;
			case "Pluto X":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/buy-plutox-standard-kit/")));
				dronesBundle.putString("PlutoxBuyLink", "To Pluto x Buy link");
				analytics.logEvent("PlutoxBuyLink", dronesBundle);
				break;
			case "Pluto with Primus X2":
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.shop.example/product/pluto-1-2/")));
				dronesBundle.putString("PlutoX2BuyLink", "To Pluto X2 Buy link");
				analytics.logEvent("PlutoX2BuyLink", dronesBundle);
				break;
		}
	}

	/**
	 * Starts a ConnectTask only when the flight controller is not connected, and logs the attempt.
	 * Each call replaces connectTask, so onDestroy cancels only the latest one.
	 */
	private void startDirectConnect() {
		Log.d("FirmwareFlasher", "directConnect: Start");
		if (!app.flightController.connected) {
			Bundle directConnectBundle = new Bundle();
			directConnectBundle.putString("FirmwarePage_direct_connect", "Firmware flash button pressed");
			analytics.logEvent("FirmwarePage_direct_connect", directConnectBundle);
			connectTask = new ConnectTask(this);
			connectTask.execute(new String[0]);
		} else{
			Log.i("directConnect", "directConnect: Already connected");
		}
	}

	/**
	 * Writes the parsed hexBlocks to the device. As an inner class it uses the activity's fields
	 * directly, so the handshake, writeNextBlock and restartPluto share the same reply and cursor
	 * state. onPreExecute builds a horizontal dialog running from 0 to 100, and onFlashDone closes
	 * it according to flashDone.
	 */
	private class FlashTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return flashDevice((String[])params);
		}
		@Override
		protected void onPostExecute(Object message) {
			onFlashDone((String)message);
		}
		@Override
		protected void onProgressUpdate(Object[] status) {
			onFlashProgress((String[])status);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() { //Main UI thread
			// Cleared before the background work starts, so an earlier success cannot be reported
			// for this run.
			flashDone = 0;
			progressDialog = new ProgressDialog(FirmwareFlasher.this);
			progressDialog.setTitle("Firmware Flasher");
			// Touching outside the dialog cannot close it while writing runs.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Contacting BootLoader");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
		}

		/**
		 * Prepares the link, then runs four exchanges, each entered only when the previous reply
		 * byte was 121. Each exchange hands two or three values to app.telemetry.onTimestamps and
		 * reads replies; within every two-value pair the values add up to 255, as in {2, 253}. If
		 * all replies pass, the record cursors are reset, totalBytes is summed and writeNextBlock
		 * runs until it stops asking. A failed exchange skips the rest, and the null return leaves
		 * onFlashDone to read flashDone.
		 */
		protected String flashDevice(String... params) {
			MspProtocol.verbose = true;
			progressDialog.setProgress(10);
			// onDisconnected and onVersion("E") are each followed by a 500 ms pause before the
			// link is prepared, started and given a new session below.
			app.telemetry.onDisconnected();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			app.telemetry.onVersion("E");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			app.telemetry.link.prepare();
			app.telemetry.link.start();
			app.telemetry.beginSession();
			// Drains bytes already waiting and keeps only the last one; if that byte is 10, one
			// more byte is read and used instead. The result is the first status checked.
			while (app.telemetry.link.hasData()) {
				lastReply = app.telemetry.link.readByte();
			}
			if (lastReply == 10) {
				lastReply = app.telemetry.link.readByte();
			}
			replyStatus = lastReply;
			// First exchange: one byte is read and then 14 more. The ninth of these, at i == 8,
			// sets bootloaderV2 when it equals 68, and the fourteenth becomes the next status.
			if (replyStatus == 121) {
				replyStatus = 0;
				app.telemetry.onTimestamps(new long[]{0L, 255L});
				lastReply = app.telemetry.link.readByte();
				for (int i = 0; i < 14; i++) {
					lastReply = app.telemetry.link.readByte();
					if (i == 8) {
						bootloaderV2 = lastReply == 68;
					}
				}
				replyStatus = lastReply;
			}
			// Second exchange: one byte and then four more are read, and the last of the four is
			// the status.
			if (replyStatus == 121) {
				replyStatus = 0;
				app.telemetry.onTimestamps(new long[]{2L, 253L});
				lastReply = app.telemetry.link.readByte();
				for (int i = 0; i < 4; i++) {
					lastReply = app.telemetry.link.readByte();
				}
				replyStatus = lastReply;
			}
			// Third exchange: the pair depends on bootloaderV2, and a single reply byte is the
			// status.
			if (replyStatus == 121) {
				replyStatus = 0;
				if (bootloaderV2) {
					app.telemetry.onTimestamps(new long[]{68L, 187L});
				} else {
					app.telemetry.onTimestamps(new long[]{67L, 188L});
				}
				lastReply = app.telemetry.link.readByte();
				replyStatus = lastReply;
			}
			// Fourth exchange: three values when bootloaderV2 is set, two otherwise, then a single
			// reply byte.
			if (replyStatus == 121) {
				replyStatus = 0;
				if (bootloaderV2) {
					app.telemetry.onTimestamps(new long[]{255L, 255L, 0L});
				} else {
					app.telemetry.onTimestamps(new long[]{255L, 0L});
				}
				lastReply = app.telemetry.link.readByte();
				replyStatus = lastReply;
			}
			// Write phase. Example: two records of 1000 and 300 bytes give lastBlockIndex 1 and
			// totalBytes 1300, and the bar stays at 10 as writing begins.
			if (replyStatus == 121) {
				lastBlockIndex = hexBlocks.size() - 1;
				blockIndex = 0;
				blockAddress = ((DataRecord)hexBlocks.get(blockIndex)).getBase();
				blockOffset = 0;
				bytesWritten = 0;
				totalBytes = 0;
				int i = 0;
				while (i <= lastBlockIndex) {
					totalBytes += ((DataRecord)hexBlocks.get(i)).getCount();
					i++;
				}
				publishProgress(new String[]{"10", "Writing Data"});
				writeStep = 1;
				flashDone = 0;
				// Each writeNextBlock call sets writeStep to 1 only after a good reply or a record
				// change, so a bad reply or a cancel ends the loop with flashDone still 0.
				while (writeStep == 1 && !isCancelled()) {
					writeNextBlock();
				}
				// On success the device vibrates, a toast appears, the bar reaches 100 and
				// restartPluto runs; its replies do not change flashDone.
				if (flashDone == 1) {
					DeviceUtils.vibrate(app, 200L);
					DeviceUtils.showToast("Firmware Flashed Successfully", FirmwareFlasher.this);
					publishProgress(new String[]{"100", "Restarting Pluto"});
					restartPluto();
				}
			}
			return null;
		}

		/**
		 * progress[0] is a whole-number percentage string parsed for the bar, and progress[1] is
		 * the message.
		 */
		protected void onFlashProgress(String... progress) {
			progressDialog.setProgress(Integer.parseInt(progress[0]));
			progressDialog.setMessage(progress[1]);
		}

		/**
		 * A failure dismisses the dialog and shows a toast; a success shows 100 first and logs a
		 * FIRMWARE_UPDATE event.
		 */
		protected void onFlashDone(String response) {
			if (flashDone != 1) {
				progressDialog.dismiss();
				DeviceUtils.showToast("Firmware flashing failed", FirmwareFlasher.this);
				return;
			}
			progressDialog.setMessage("Programming Successful");
			progressDialog.setProgress(100);
			progressDialog.dismiss();
			analytics.logEvent("FIRMWARE_UPDATE", null);
		}
	}

	/**
	 * Analytics payload shared by every downloadSelectedFirmware call.
	 */
	Bundle addOnsBundle = new Bundle();

	/**
	 * Maps selectedDrone to a hex URL and a destination name, starts the download and logs one
	 * analytics event per title. Each title in the catalogue lists built in onCreate has a case
	 * here. Every fixed destination name begins with a prefix that refreshFileList's filter
	 * matches, so the file appears in the spinner when downloadReceiver fires.
	 */
	private void downloadSelectedFirmware() {
		switch (selectedDrone) {
			case "Laser-Tag":
				String laserTag = "https://www.shop.example/wp-content/uploads/hex/LaserGame.hex";
				enqueueDownload(laserTag, "AddOn-"+"Laser_Tag");
				addOnsBundle.putString("laser_TagFirmwareDownloaded","Laser-Tag firmware");
				analytics.logEvent("laser_TagFirmwareDownloaded", addOnsBundle);
				break;
			case "PPM":
				String ppm = "https://www.shop.example/wp-content/uploads/hex/Magis_PRIMUSX_PPM.hex";
				enqueueDownload(ppm, "AddOn-"+"PPM");
				addOnsBundle.putString("ppmFirmwareDownloaded","PPM firmware");
				analytics.logEvent("ppmFirmwareDownloaded", addOnsBundle);
				break;
			case "Led":
				String led = "https://www.shop.example/wp-content/uploads/hex/LED.hex";
				enqueueDownload(led, "AddOn-"+"Led");
				addOnsBundle.putString("ledFirmwareDownloaded","Led firmware");
				analytics.logEvent("ledFirmwareDownloaded", addOnsBundle);
				break;
			case "Hooter":
				String hooter = "https://www.shop.example/wp-content/uploads/hex/Buzzer.hex";
				enqueueDownload(hooter, "AddOn-"+"Hooter");
				addOnsBundle.putString("hooterFirmwareDownloaded", "Hooter firmware");
				analytics.logEvent("hooterFirmwareDownloaded", addOnsBundle);
				break;
			case "Rover":
				String rover= "https://www.shop.example/wp-content/uploads/hex/PlutoX_Rover_2_0_0.hex";
				enqueueDownload(rover,"PrimusX-"+"Rover");
				addOnsBundle.putString("roverFirmwareDownloaded", "Rover firmware");
				analytics.logEvent("roverFirmwareDownloaded", addOnsBundle);
				break;
			case "Pluto X":
				String plutoX="https://www.shop.example/wp-content/uploads/hex/PlutoX_Magis_2_0_0.hex";
				enqueueDownload(plutoX,"PrimusX-"+"Pluto_X");
				addOnsBundle.putString("plutoXFirmwareDownloaded", "Pluto x firmware");
				analytics.logEvent("plutoXFirmwareDownloaded", addOnsBundle);
				break;
			case "Pluto 1.2":
				String pluto_1_2="https://www.shop.example/wp-content/uploads/hex/Pluto_1_2_Magis_2_0_1.hex";
				enqueueDownload(pluto_1_2,"PrimusV4-"+"Pluto_1_2");
				addOnsBundle.putString("pluto_1_2_FirmwareDownloaded", "Pluto 1.2 firmware");
				analytics.logEvent("pluto_1_2_FirmwareDownloaded", addOnsBundle);
				break;
			case "Claw":
				String gripper="https://www.shop.example/wp-content/uploads/hex/Gripper.hex";
				enqueueDownload(gripper,"AddOn-"+"Claw");
				addOnsBundle.putString("clawFirmwareDownloaded", "claw firmware");
				analytics.logEvent("clawFirmwareDownloaded", addOnsBundle);
				break;
			case "Hovercraft":
				String hovercraft = "https://www.shop.example/wp-content/uploads/hex/Hovercraft.hex";
				enqueueDownload(hovercraft,"Primus-"+"Hovercraft");
				addOnsBundle.putString("hovercraftFirmwareDownloaded", "hovercraft firmware");
				analytics.logEvent("hovercraftFirmwareDownloaded", addOnsBundle);
				break;
			case "X Hybrid":
				String xHybrid = "https://www.shop.example/wp-content/uploads/hex/PlutoX_Hybrid_2_0_0.hex";
				enqueueDownload(xHybrid,"PrimusX-"+"X_Hybrid");
				addOnsBundle.putString("xHybridFirmwareDownloaded", "xHybrid firmware");
				analytics.logEvent("xHybridFirmwareDownloaded", addOnsBundle);
				break;
			case "X Ranging":
				String xRanging= "https://www.shop.example/wp-content/uploads/hex/PlutoX_TT_2_0_0.hex";
				enqueueDownload(xRanging, "PrimusX-"+"X_Ranging");
				addOnsBundle.putString("xRangingFirmwareDownloaded", "xRanging firmware");
				analytics.logEvent("xRangingFirmwareDownloaded", addOnsBundle);
				break;
			case "Pluto with Primus X2":
				String pluto_with_primusX2= "https://www.shop.example/wp-content/uploads/hex/Primus_X2_v1_0_0.hex";
				enqueueDownload(pluto_with_primusX2, "PrimusX2-"+"Pluto");
				addOnsBundle.putString("primus_x2_FirmwareDownloaded", "Pluto with Primus X2 firmware");
				analytics.logEvent("primus_x2_FirmwareDownloaded", addOnsBundle);
				break;
			case "Camera Firmware (PrimusX2)":
				String cam_PrimusX2= "https://www.shop.example/wp-content/uploads/hex/PRIMUS_X2_CAM_v1_1_2.hex";
				enqueueDownload(cam_PrimusX2, "PrimusX2-"+"Cam");
				addOnsBundle.putString("camFirmwareDownloaded", "CAM firmware");
				analytics.logEvent("camFirmwareDownloaded", addOnsBundle);
				break;
			// Set by downloadPlutoFirmware; the intent's file name must contain one of
			// refreshFileList's substrings for the finished file to be listed.
			case "Experience_PLUTO":
				// The firmware that the starting intent names.
				enqueueDownload(intentHexUrl, intentHexFile);
				break;
		}
	}

	/**
	 * Hands over {33, 222}. On a 121 reply it hands over five values: four masks and their OR,
	 * where ibwr = 8 | 2048 | 524288 | 134217728 = 134744072, a value with 8 in each of its four
	 * bytes. On a second 121 it calls onVersion("N") and onConnected, turns MspProtocol.verbose
	 * off and relaunches the app's launch activity with an "EXIT" extra. Any other reply stops
	 * without relaunching.
	 */
	private void restartPluto() {
		app.telemetry.onTimestamps(new long[]{33L, 222L});
		replyStatus = app.telemetry.link.readByte();
		if (replyStatus == 121) {
			long ibwr = 8L;
			ibwr |= 2048L;
			ibwr |= 524288L;
			ibwr |= 134217728L;
			app.telemetry.onTimestamps(new long[]{8L, 2048L, 524288L, 134217728L, ibwr});
			replyStatus = app.telemetry.link.readByte();
			if (replyStatus == 121) {
				DeviceUtils.showToast("Here you go!!", this);
				app.telemetry.onVersion("N");
				app.telemetry.onConnected();
				MspProtocol.verbose = false;
				Intent i  = this.getBaseContext().getPackageManager().getLaunchIntentForPackage( this.getBaseContext().getPackageName() );
				if (i != null)
				{
					// NEW_TASK together with CLEAR_TASK removes the existing task's activities,
					// this one included, before the launch activity starts.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i.putExtra("EXIT", true);
					this.startActivity(i);
				}
			}
		}
	}

	/**
	 * True on creation. The two mode buttons toggle it, and it decides which catalogue cards are
	 * listed and how updateModeButtons styles the buttons.
	 */
	private boolean primusMode = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy. It reacts only to the download whose
	 * id matches downloadId and checks that download's final status before enabling the flash
	 * button. Enabling the button does not set hexLoaded, so a press still needs the file to be
	 * selected and loaded.
	 */
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (id == downloadId) {
				if (!downloadSucceeded(id)) {
					Toast.makeText(context, "Firmware download failed", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(context, "Now you can flash the firmware", Toast.LENGTH_SHORT).show();
				flashButton.setEnabled(true);
				// Refresh the Spinner with the downloaded file
				refreshFileList();
			}
		}
	};

	/** True when the download manager's download id ended successfully. */
	private boolean downloadSucceeded(long id) {
		// try-with-resources accepts a null cursor, and that case returns false. A query with no
		// row, as for a removed download, also gives false, and a missing status column throws.
		try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
			return cursor != null && cursor.moveToFirst()
					&& cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
		}
	}

	/**
	 * Runs from onCreate when the launching intent carries extras. It marks the intent's file as
	 * the selection and downloads it at once when write storage permission is held. Otherwise it
	 * asks with request code 78, and onRequestPermissionsResult resumes the download once the
	 * permission is granted.
	 */
	private void downloadPlutoFirmware() {
		Log.i("pluto", "pluto");
		String drone="Experience_PLUTO";
		selectedDrone=drone;
		String perms[] = {"android.permission.WRITE_EXTERNAL_STORAGE"};
		ArrayList<String> permsToRequest = new ArrayList<>();
		permissionGranted = true;
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(this, perm)
					!= PackageManager.PERMISSION_GRANTED) {
				permsToRequest.add(perm);
				permissionGranted = false;
			}
		}
		if (!permissionGranted) {
			PermissionHelper.requestPermissions(this, permsToRequest.toArray(new String[0]), 78);
		}else {
			downloadSelectedFirmware();
		}
	}

	/**
	 * Queues url into the public Downloads folder as "<destination>.hex" over WiFi or mobile data,
	 * visible in the system downloads list. The returned id replaces downloadId, so an earlier
	 * download still running no longer triggers downloadReceiver's actions.
	 */
	public void enqueueDownload(String url, String destination) {
		DeviceUtils.showToast("Downloading Firmware...",this);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setTitle("Downloading Latest Firmware");
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + destination + ".hex");
		// Enqueue the download request and get the download ID
		downloadId = downloadManager.enqueue(request);
	}
	private String selectedDrone;
	private static final int WIFI_REQUEST_CODE = 5; // Intent request code to connect to the drones
	private ConnectTask connectTask;
	private WifiManager wifiManager;
	private WifiConnectReceiver wifiReceiver;
	private String selectedAddOn;

	/**
	 * Loads the file whose Uri shares the chosen position. A load still running is first cancelled
	 * with interruption, and its dialog is dismissed through onCancelled. The new task then starts
	 * with a fresh parser.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Get the selected Uri
		selectedFileUri = (Uri) fileUris.get(position);

		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new LoadHexTask((FirmwareFlasher) this);
		loadTask.execute(new String[0]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Shared by onConnectAttemptFinished, downloadPlutoFirmware and onRequestPermissionsResult;
	 * the file picker button's click handler uses a local variable of the same name instead.
	 */
	private boolean permissionGranted;

	/**
	 * Code 76 comes from the file picker button and 78 from downloadPlutoFirmware. Only the first
	 * result is checked, and an empty result array, as when the request is interrupted, counts as
	 * a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 76: {
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionGranted = true;
					openFilePicker();
				} else {
					Toast.makeText(this, "Grant permission to select your firmware from device", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 78: { // Storage permission for downloading firmware
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionGranted = true;
					downloadSelectedFirmware();
				} else {
					Toast.makeText(this, "Grant permission to download latest firmware", Toast.LENGTH_SHORT).show();
					Log.i("Permissions:",String.valueOf(permissionGranted));
				}
				break;
			}
		}
	}

	/**
	 * Builds the screen in a fixed order. Window flags and the theme come before setContentView so
	 * the inflated views use that theme; then come the connection, the file list, the download
	 * service, the catalogue, the receivers and the buttons. The launching intent's extras are
	 * read last, so downloadManager and downloadReceiver already exist when a download starts from
	 * there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); // Full screen layout
		app	= (App) getApplication();

		setTheme(DeviceUtils.getThemeResId(app.settings.getThemeId()));

		setContentView(2131558440);

		decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar

		DeviceUtils.keepImmersiveMode(decorView);

		// On API 28 and later, a global layout listener shifts the main layout right by the width
		// of the first display cutout rectangle; an 80 px wide cutout gives an 80 px left margin.
		// The listener removes itself only after applying a margin, so on a screen without a
		// cutout it runs on every layout pass.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			View mainLayout = findViewById(2131362739);
			ViewTreeObserver viewTreeObserver = mainLayout.getViewTreeObserver();
			ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
					if (cutout != null && cutout.getBoundingRects().size() > 0) {
						Rect cutoutRect = cutout.getBoundingRects().get(0);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						params.setMargins(cutoutRect.width(), 0, 0, 0);
						mainLayout.setLayoutParams(params);

						// Once we've successfully added the margin, we can remove the global layout listener
						mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			};
			viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
		}

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// An "autoconnect" value of 1 starts one connect attempt and is reset to 0 at once, so it
		// applies to a single opening of this screen.
		int autoconnectMode = app.prefs.getInt("autoconnect", 0);
		if (autoconnectMode == 1) {
			connectTask = new ConnectTask((FirmwareFlasher) this);
			connectTask.execute(new String[0]);
			app.prefsEditor.putInt("autoconnect", 0);
			app.prefsEditor.commit();
		}

		analytics = FirebaseAnalytics.getInstance(this);

		analytics.setCurrentScreen(this, "Firmware Flasher", null);
		analytics.logEvent("Firmware_Flasher_Setting", null);

		flashButton = findViewById(2131362002);
		// Stays disabled until LoadHexTask reports a loaded file or a download completes.
		flashButton.setEnabled(false);
		stateSwitch = findViewById(2131362541);
		stateSwitch.selectState(0);
		stateSwitch.addStatesFromStrings(Arrays.asList("Drones", "Add-Ons", "Avatars"));

		fileSpinner = findViewById(2131363409);
		fileNames = new ArrayList<String>();
		fileUris = new ArrayList<Uri>();

		// The adapter is backed by the fileNames list itself, so appending to that list and
		// calling notifyDataSetChanged updates the spinner.
		fileAdapter = new ArrayAdapter<String>(this, 2131558711, fileNames);
		fileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fileSpinner.setAdapter(fileAdapter);
		fileSpinner.setOnItemSelectedListener(this);
		// Runs after the listener is set, so selecting a found file reaches onItemSelected and
		// starts a load.
		refreshFileList();

		replyStatus = 0;
		hexLoaded = false;

		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		// Drones
		//setting up the recyclerView
		RecyclerView itemlist = findViewById(2131362787);
		itemlist.setHasFixedSize(false);

		primusMode = true;
		updateModeButtons();
		stateSwitch.selectState(0);

		RecyclerView finalItemlist = itemlist;
		FirmwareFlasher context = this;
		// Each mode button sets primusMode, restyles both buttons and reselects selectedTab on the
		// switch. The card list is rebuilt from primusMode only inside the state listener.
		findViewById(2131362666).setOnClickListener(view -> {
			primusMode = true;
			context.updateModeButtons();
			stateSwitch.selectState(selectedTab);
		});

		findViewById(2131362667).setOnClickListener(view -> {
			primusMode = false;
			context.updateModeButtons();
			stateSwitch.selectState(selectedTab);
		});

		// Rebuilds the card list for tab pos: a header item first, then cards that depend on
		// primusMode. With primusMode on, the three tabs hold 1, 1 and 0 cards; with it off, they
		// hold 2, 7 and 2. An unknown position only logs an event and leaves itemAdapter null, so
		// the list keeps its current adapter.
		stateSwitch.addStateListener((pos,state) -> {
			// Handle the state change here
			Bundle Bundle= new Bundle();
			itemAdapter=null;
			selectedTab=pos;
			switch (pos) {
				case 0:
					ArrayList<FirmwareItem> vehicles = new ArrayList<>();
					vehicles.add(new FirmwareItem(0, "Drones", true, "", "", "", ""));

					if (primusMode)
						vehicles.add(new FirmwareItem(2131231239, "Pluto with Primus X2", false, "Drone equipped with Primus X2","This firmware provides basic drone controls, including chalk-to-arm takeoff by throwing the armed drone, along with failsafe options for automatic safety landing during signal loss, low battery, or disarming in case of a crash.","Pluto","https://www.youtube.com/watch?v=eNgf4pzJbEc&list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N&index=18"));
					else{
						vehicles.add(new FirmwareItem(2131231239, "Pluto 1.2", false, "Drone equipped with primus v4","This firmware provides basic drone controls, including chalk-to-arm takeoff by throwing the armed drone, along with failsafe options for automatic safety landing during signal loss, low battery, or disarming in case of a crash.","Pluto 1.2","https://www.youtube.com/watch?v=eNgf4pzJbEc&list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N&index=18"));
						vehicles.add(new FirmwareItem(2131231255, "Pluto X", false, "Drone equipped with primus x","This firmware provides basic drone controls, including chalk-to-arm takeoff and failsafe options, along with the flexibility to access STM pins.","Pluto X","https://www.youtube.com/watch?v=eNgf4pzJbEc&list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N&index=18"));
					}
					Bundle.putString("state","Drones");
					analytics.logEvent("multiState_Drones", Bundle);
					itemAdapter = new FirmwareAdapter(vehicles.toArray(new FirmwareItem[0]));
					break;
				case 1: // Add-ons
					ArrayList<FirmwareItem> addons = new ArrayList<>();
					addons.add(new FirmwareItem(0, "Add-Ons", true, "", "", "",""));
					itemAdapter=null;
					if (!primusMode)
					{
						addons.add(new FirmwareItem(2131231582, "X Hybrid", false, "An add-on of Pluto X, helps the drone to run on the ground.","Makes drone hybrid additional two motors work for controlling drone on land","Pluto-X , x-Hybrid","https://www.youtube.com/@examplechannel/featured"));
						addons.add(new FirmwareItem(2131231268, "X Ranging", false, "Ranging sensor (light sensor which is similar to ultrasonic)","Makes it obstacle avoiding means the drones moves against the obstacle ","Pluto-X , x-Ranging","https://www.youtube.com/@examplechannel/featured"));
						addons.add(new FirmwareItem(2131230988, "Claw", false, "Pick and drop mechanism","Control the servo motor , open and close , When developer mode button is on claw closes its arm and when developermode is off claw opens the arm","Pluto-X / Pluto 1.2 , Mini-Claw","https://www.youtube.com/@examplechannel/featured"));
						addons.add(new FirmwareItem(2131231137, "Laser-Tag", false, "Laser receiver which detects laser light","Once laser beam falls on laser receiver drone lands","Pluto-X / Pluto 1.2, laser-tag","https://www.youtube.com/@examplechannel/featured"));
						addons.add(new FirmwareItem(2131230931, "Hooter", false, "Buzzer which beeps","When developer mode is pressed buzzer beeps when developer mode is turn off then buzzer stops beeping","Pluto-X / Pluto 1.2 , Hooter","https://www.youtube.com/@examplechannel/featured"));
						addons.add(new FirmwareItem(2131231138, "Led", false, "LED module","When developer mode is pressed LED turns on and when developer mode is off led turns off","Pluto-X / Pluto 1.2, LED Module","https://www.youtube.com/@examplechannel/featured"));
						addons.add(new FirmwareItem(2131231256, "PPM", false, "PPM receiver for pairing external transmitter","Helps for basic controlling drone through external transmitter","Pluto-X / Pluto 1.2 , PPM","https://www.youtube.com/@examplechannel/featured"));
					}
					if (primusMode)
					{
						addons.add(new FirmwareItem(2131230932, "Camera Firmware (PrimusX2)", false, "Camera Firmware for PrimusX2","","Pluto-X / Pluto 1.2, Camera module","https://www.youtube.com/@examplechannel/featured"));
					}
					Bundle.putString("state","Add-Ons");
					analytics.logEvent("multiSwitch_Add_Ons",Bundle);
					itemAdapter = new FirmwareAdapter(addons.toArray(new FirmwareItem[0]));
					break;
				case 2: // Avatars
					ArrayList<FirmwareItem> avatars = new ArrayList<>();
					avatars.add(new FirmwareItem(0, "Avatars", true, "", "", "",""));
					if (!primusMode)
					{
						avatars.add(new FirmwareItem(2131231259, "Rover", false, "A Four Wheeled Rover","Basic controls of Rover like controlling speed and direction","Rover","https://www.youtube.com/watch?v=TUDSHOEs48U&list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N"));
						avatars.add(new FirmwareItem(2131230991, "Hovercraft", false, "Glides on water and land","Basic controls of hovercraft like controlling speed and direction","Hovercraft","https://www.youtube.com/watch?v=TUDSHOEs48U&list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N"));
					}
					Bundle.putString("state","Avatars");
					analytics.logEvent("multiState_Avatars",Bundle);
					itemAdapter = new FirmwareAdapter(avatars.toArray(new FirmwareItem[0]));
					break;
				default:
					Bundle.putString("state", "Unknown");
					analytics.logEvent("multi_state_switch_action", Bundle);
					break;
			}
			if (itemAdapter!=null){
				finalItemlist.setAdapter(itemAdapter);
				itemAdapter.notifyDataSetChanged();
			}
		});
		stateSwitch.selectState(selectedTab);
		// The initial list for the first tab, built the same way as case 0 of the listener.
		ArrayList<FirmwareItem> items = new ArrayList<>();
		items.add(new FirmwareItem(0, "Drones", true, "", "", "", ""));

		if (primusMode)
			items.add(new FirmwareItem(2131231239, "Pluto with Primus X2", false, "Drone equipped with Primus X2","This firmware provides basic drone controls, including chalk-to-arm takeoff by throwing the armed drone, along with failsafe options for automatic safety landing during signal loss, low battery, or disarming in case of a crash.","Pluto","https://www.youtube.com/watch?v=eNgf4pzJbEc&list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N&index=18"));
		else
		{
			items.add(new FirmwareItem(2131231239, "Pluto 1.2", false, "Drone equipped with primus v4","This firmware provides basic drone controls, including chalk-to-arm takeoff by throwing the armed drone, along with failsafe options for automatic safety landing during signal loss, low battery, or disarming in case of a crash.","Pluto 1.2","https://www.youtube.com/watch?v=eNgf4pzJbEc&list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N&index=18"));
			items.add(new FirmwareItem(2131231255, "Pluto X", false, "Drone equipped with primus x","This firmware provides basic drone controls, including chalk-to-arm takeoff and failsafe options, along with the flexibility to access STM pins.","Pluto X","https://www.youtube.com/watch?v=eNgf4pzJbEc&list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N&index=18"));
		}
		itemAdapter = new FirmwareAdapter(items.toArray(new FirmwareItem[0]));
		itemlist.setAdapter(itemAdapter);
		itemAdapter.notifyDataSetChanged();

		// Four columns: a header, view type 0, takes all 4 spans and a card takes 1, so cards sit
		// four to a row under each header. The lookup reads the itemAdapter field at call time, so
		// it follows whichever adapter the state listener installs.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Headers span the full row
				if (itemAdapter.getItemViewType(position) != 0)
					return 1;
				else
					return 4;
			}
		});
		itemlist.setLayoutManager(layoutManager);
		itemlist.setAdapter(itemAdapter);

		// The download manager, another app, sends the completion.
		ContextCompat.registerReceiver(this, downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);

		// On API 33 and later the file picker button checks READ_MEDIA_IMAGES, and below that
		// READ_EXTERNAL_STORAGE. A missing permission is requested with code 76, and a grant
		// reopens the picker.
		findViewById(2131361962).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check if the storage read permission is granted
				ArrayList<String> permsToRequest = new ArrayList<>();
				boolean permissionGranted = true;
				String[] perms;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					perms = new String[]{"android.permission.READ_MEDIA_IMAGES"};
				} else {
					perms = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
				}

				for (String perm : perms) {
					if (ContextCompat.checkSelfPermission(FirmwareFlasher.this, perm) != PackageManager.PERMISSION_GRANTED) {
						permsToRequest.add(perm);
						permissionGranted = false;
					}
				}
				if (!permissionGranted) {
					PermissionHelper.requestPermissions(FirmwareFlasher.this, permsToRequest.toArray(new String[0]), 76);
				} else {
					openFilePicker();
				}
			}
		});

		// The flash button checks in order. With no loaded file it shows a toast. With no
		// connection it calls startDirectConnect. When connected to fallbackIp it shows a warning
		// and flashes nothing. Otherwise it cancels any running FlashTask and runs a new one on
		// the serial executor.
		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle directConnectBundle = new Bundle();
				if (hexLoaded) {
					if (!app.flightController.connected) { // Not connected
						flashButton.setText("Connect");
						startDirectConnect();
					} else {
						flashButton.setText("Flash");
						// Give warning dialog if connected to fallback wifi (aka camera)
						if (app.flightController.address.equals(app.fallbackIp)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(FirmwareFlasher.this);
							AlertDialog dialog = builder.create();
							dialog.setMessage("Detach camera and connect to drone Wifi to flash the firmware");
							dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							dialog.show();
						} else {
							if (flashTask != null && flashTask.getStatus() == AsyncTask.Status.RUNNING) {
								flashTask.cancel(true);
							}
							flashTask = new FlashTask();
							flashTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
							directConnectBundle.putString("Firmware_Flashed", "Firmware flash button pressed");
							analytics.logEvent("Firmware_Flashed", directConnectBundle);
						}
					}
				} else {
					DeviceUtils.showToast("Please select valid Firmware Hex file", FirmwareFlasher.this);
				}
			}
		});

		// Ends the activity; onDestroy then cancels running tasks and unregisters the receivers.
		findViewById(2131362278).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});

		// Any extras on the launching intent start a download; a missing key leaves its static
		// field null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			FirmwareFlasher.intentHexUrl = extras.getString("hex_url");
			FirmwareFlasher.intentHexFile = extras.getString("hex_filename");
			downloadPlutoFirmware();
		}
	}
	/**
	 * Binds FirmwareItem entries to two row types. As an inner class, its buttons write the
	 * activity's selectedDrone and selectedAddOn and call its download and link methods.
	 */
	public class FirmwareAdapter extends RecyclerView.Adapter {
		FirmwareItem[] items;

		class ItemViewHolder extends RecyclerView.ViewHolder {
			TextView titleView;
			ImageView iconView;
			ImageButton selectButton;

			ItemViewHolder(View v) {
				super(v);
				titleView = v.findViewById(2131363680);
				iconView = v.findViewById(2131362363);
				selectButton = v.findViewById(2131362288);
			}
		}

		class HeaderViewHolder extends RecyclerView.ViewHolder {
			TextView titleView;

			HeaderViewHolder(View v) {
				super(v);
				titleView = v.findViewById(2131363622);
			}
		}

		FirmwareAdapter(FirmwareItem[] items) {
			this.items = items;

		}

		// Return the number of items (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return items.length;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// getItemViewType returns only 0 or 1, so the exception below is reached only if that
			// mapping changes.
			if (viewType == 1) {
				View v = LayoutInflater.from(parent.getContext())
						.inflate(2131558474, parent, false);
				return new ItemViewHolder(v);
			} else if (viewType == 0) {
				View v = LayoutInflater.from(parent.getContext())
						.inflate(2131558473, parent, false);
				return new HeaderViewHolder(v);
			}
			throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
		}

		@Override
		public int getItemViewType(int position) {
			//0 represents the header view and 1 represents regular item view.
			return items[position].header ? 0 : 1;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder thisHolder, int position) {
			// Item rows get their title and icon. Tapping the icon opens a details dialog, and the
			// select button downloads the item's firmware straight away. Header rows show only
			// their title.
			if (thisHolder instanceof ItemViewHolder)
			{
				final FirmwareItem item = items[position];
				ItemViewHolder holder = (ItemViewHolder) thisHolder;

				// Set item title and icon
				holder.titleView.setText(item.title);

				holder.iconView.setImageResource(item.iconRes);

				// Show the item details dialog
				holder.iconView.setOnClickListener(v -> {
					// The dialog's download button acts like the row's select button, and its link
					// button opens the product page through openProductLink.
					View dialogView = LayoutInflater.from(v.getContext()).inflate(2131558505, null);
					AlertDialog.Builder bsd = new AlertDialog.Builder(v.getContext(), 2132017513);
					bsd.setView(dialogView);
					// Set the dialog content
					TextView featuresValue = dialogView.findViewById(2131363684);
					final TextView description = dialogView.findViewById(2131363679);
					final TextView details = dialogView.findViewById(2131363677);
					final TextView compatabilities = dialogView.findViewById(2131363688);
					final TextView video = dialogView.findViewById(2131363682);
					final Button download=(Button) dialogView.findViewById(2131361990);
					final Button link=(Button) dialogView.findViewById(2131361989);
					featuresValue.setText(item.title);
					description.setText(item.description);
					details.setText(item.details);
					compatabilities.setText(item.compatibility);

					video.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							Uri uri = Uri.parse(item.videoUrl);

							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							v.getContext().startActivity(intent);
						}
					});

					download.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							selectedDrone=item.title;
							FirmwareFlasher.this.downloadSelectedFirmware();
						}
					});

					link.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							selectedAddOn=item.title;
							FirmwareFlasher.this.openProductLink();
						}
					});

					AlertDialog bottomSheetDialog = bsd.create();
					// Transparent window background
					if (bottomSheetDialog.getWindow() != null) {
						bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					}
					bottomSheetDialog.show();
				});

				holder.selectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedDrone=item.title;
						downloadSelectedFirmware();
					}
				});
			}
			else if (thisHolder instanceof HeaderViewHolder)
			{
				FirmwareItem header = items[position];
				HeaderViewHolder headerView = (HeaderViewHolder) thisHolder;
				headerView.titleView.setText(header.title);

			}
		}
	}

	/**
	 * Data for one catalogue row; header rows use icon 0 and empty strings, and only non-header
	 * rows read the other fields.
	 */
	private static class FirmwareItem {
		int iconRes;
		String title;
		boolean header;
		String description;
		String details;
		String compatibility;
		String videoUrl;

		FirmwareItem(int iconRes, String title, boolean header, String description, String details, String compatibility, String videoUrl) {
			this.iconRes = iconRes;
			this.title = title;
			this.header = header;
			this.description = description;
			this.details = details;
			this.compatibility = compatibility;
			this.videoUrl = videoUrl;
		}
	}

	/**
	 * Cancels tasks still running and unregisters both receivers. downloadReceiver is registered
	 * in every onCreate, so it is always unregistered here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (flashTask != null && flashTask.getStatus() == AsyncTask.Status.RUNNING) {
			flashTask.cancel(true);
			flashTask = null;
		}
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		if (connectTask != null && connectTask.getStatus() == AsyncTask.Status.RUNNING) {
			connectTask.cancel(true);
			connectTask = null;
		}
		unregisterReceiver(downloadReceiver);
	}

	/**
	 * Asks any app that returns an openable document for a file of any type, with request code 0,
	 * and onActivityResult then checks the extension. When no such app exists, a toast asks for a
	 * file manager.
	 */
	private void openFilePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		try {
			startActivityForResult(Intent.createChooser(intent, "Choose firmware file"), 0);
		} catch (ActivityNotFoundException ex) {
			DeviceUtils.showToast("Please install a File Manager.", this);
		}
	}
	/**
	 * The button for the active mode gets white text and one background, and the other button gets
	 * a theme colour and a different background, so exactly one looks selected.
	 */
	private void updateModeButtons() {
		Button magisButton = findViewById(2131362667);
		Button primusButton = findViewById(2131362666);
		if (primusMode) {
			magisButton.setTextColor(ContextCompat.getColor(this, 2131099771));
			primusButton.setTextColor(Color.WHITE);
			magisButton.setBackgroundResource(2131231532);
			primusButton.setBackgroundResource(2131231529);
		} else {
			magisButton.setTextColor(Color.WHITE);
			primusButton.setTextColor(ContextCompat.getColor(this, 2131099771));
			magisButton.setBackgroundResource(2131231533);
			primusButton.setBackgroundResource(2131231528);
		}
	}

	/**
	 * For request code 0, the picked file's display name comes from the content resolver, with the
	 * Uri's path as fallback. The extension is the text after the last dot, lowercased:
	 * "Fw_V2.HEX" gives "hex" and is accepted, while "firmware" with no dot gives the whole name
	 * and is rejected. Accepted files are appended and selected, which loads them, with no
	 * duplicate check, unlike refreshFileList.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					// Get the Uri of the selected file
					String uriString = null;
					Uri uri = returnIntent.getData();
					String uriStr = uri.getPath();
					Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
					try {
						if (cursor != null && cursor.moveToFirst()) {
							uriString = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					if (uriString == null) {
						uriStr = uri.getPath();
					}
					else{
						uriStr = uriString;
					}
					// Check if the file is a HEX file by extracting the file extension
					if (uriStr != null) {
						String filename = uriStr.substring(uriStr.lastIndexOf("/") + 1);
						String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
						if (extension.equals("hex")) {
							fileNames.add(uriStr);
							fileUris.add(uri);
							fileSpinner.setSelection(fileNames.size() - 1); // Select the last added item
							fileAdapter.notifyDataSetChanged();
						} else {
							DeviceUtils.showToast("Please select valid Firmware Hex file", this);
						}
					} else {
						DeviceUtils.showToast("Please select valid Firmware Hex file", this);
					}
				}
				break;
			case WIFI_REQUEST_CODE: // if we're here, we have returned from wifi settings to connect to the drone
				// Unregistered whatever result the settings screen returned.
				if (wifiReceiver != null) {
					unregisterReceiver(wifiReceiver);
					wifiReceiver = null;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, returnIntent);
	}

	/**
	 * Reapplies full screen and hidden navigation whenever the window regains focus, as after a
	 * dialog or the settings screen closes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Does one step of the write per call: it sends up to 256 bytes of the current record, moves
	 * to the next record, or marks the end. A chunk takes three reply-gated sends: the pair {0x31,
	 * 0xCE}, then the four address shifts with their XOR, then the length minus one, the data and
	 * an XOR checksum over both. Example: a 600 byte record goes out as 256, 256 and 88 bytes over
	 * three calls, and a fourth call moves on.
	 */
	private void writeNextBlock() {
		int sendSize;
		long[] sendBuff;
		int i;
		writeStep = 0; // Only a step that succeeds asks for the next one.
		// An empty record, with count 0, goes straight to the next-record branch.
		if (blockOffset < ((DataRecord) hexBlocks.get(blockIndex)).getCount()) {
			// Writing the rest of an Address Block of data
			if ((blockOffset + 256) <= ((DataRecord) hexBlocks.get(blockIndex)).getCount())
				// More than 255 remaining
				sendSize = 256;
			else // Last part smaller than full size
				sendSize = (int) (((DataRecord) hexBlocks.get(blockIndex)).getCount() - blockOffset);
			app.telemetry.onTimestamps(new long[]{0x31, 0xCE}); // Program flash block (check bootloader)
			lastReply = app.telemetry.link.readByte();
			replyStatus = lastReply;
			if (replyStatus == 0x79) {
				// checkSum starts from the top address shift and is XORed with the three lower
				// shifts.
				long checkSum = blockAddress >> 24;
				app.telemetry.onTimestamps(new long[]{blockAddress >> 24, blockAddress >> 16,
						blockAddress >> 8, blockAddress, (checkSum ^ (blockAddress >> 16) ^ (blockAddress >> 8) ^ blockAddress)});
				lastReply = app.telemetry.link.readByte();
				replyStatus = lastReply;
				if (replyStatus == 0x79) {
					// Buffer layout: slot 0 holds the size minus one, so 256 bytes is sent as 255;
					// slots 1 to sendSize hold the data; the last slot holds the checksum.
					sendBuff = new long[sendSize + 2];
					checkSum = sendSize - 1;
					sendBuff[0] = sendSize - 1;
					for (i = 0; i < sendSize; i++) {
						sendBuff[i + 1] = ((Integer) ((DataRecord) hexBlocks.get(blockIndex)).getData().get(
								blockOffset)).intValue();
						checkSum ^= ((Integer) ((DataRecord) hexBlocks.get(blockIndex)).getData().get(
								blockOffset)).intValue();
						blockOffset++;
					}
					// After the loop, i equals sendSize, so this fills the last slot.
					sendBuff[i + 1] = checkSum;
					// The address and byte count advance before the reply is read.
					blockAddress += sendSize;
					bytesWritten += sendSize;
					app.telemetry.onTimestamps(sendBuff);
					lastReply = app.telemetry.link.readByte();
					replyStatus = lastReply;
					if (replyStatus == 0x79) {
						writeStep = 1;
						// Example: 256 of 1300 bytes gives 17.72, shown as 27 after adding 10 and
						// truncating.
						progressFraction = ((float) bytesWritten / (float) totalBytes) * 90.0f;
						progressDialog.setProgress((int) (progressFraction + 10.0f));
					}
				}
			}
		} else { // New Address Block
			// Next record: its base becomes the address, and writeStep 1 lets the loop go on
			// without anything being sent in this call.
			if (blockIndex < lastBlockIndex) {
				blockAddress = ((DataRecord) hexBlocks.get(++blockIndex)).getBase();
				blockOffset = 0;
				writeStep = 1;
			} else { // Done
				// End: the cursors point back at the first record, writeBlocks gets one DataRecord
				// at that base, and flashDone 1 with writeStep 0 ends flashDevice's loop as a
				// success.
				lastBlockIndex = hexBlocks.size() - 1;
				writeBlockIndex = 0;
				blockAddress = ((DataRecord) hexBlocks.get(writeBlockIndex)).getBase();
				writeBlocks = new ArrayList<>();
				writeBlocks.add(new DataRecord());
				((DataRecord) writeBlocks.get(writeBlockIndex)).setBase(blockAddress);
				writeStep = 0;
				flashDone = 1;
			}
		}
	}
}
