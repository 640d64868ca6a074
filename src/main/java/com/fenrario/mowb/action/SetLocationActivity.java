/*
 * Lets the user pick a location held as integer microdegrees (degrees times one million) plus an
 * address text. Values come from saved preferences, a network lookup, a single GPS fix, or a map
 * screen. The map screen reports back through a broadcast that the handler relays onto the UI
 * thread. Leaving through either title button runs getResults, which publishes the values to
 * StaticInfo, saves them and sets the activity result.
 */
package com.fenrario.mowb.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.GPSUtil;

public class SetLocationActivity extends TitleActivity {

	protected static final int MAP_LOCATION = 1;

	private TextView etLongitude;

	private TextView etLantitude;

	private TextView etAddress;

	LocationManager locationManager;

	/**
	 * Each GPS fix goes to updateWithNewLocation, which stops further updates after the first
	 * non-null fix.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
	};

	/**
	 * Created with the activity on the UI thread, so its messages run there. Message 110 comes
	 * from MyBroadcastReceiver. Its extras must hold Integer values under lantitude and longitude;
	 * a missing key would unbox null and throw.
	 */
	protected Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 110:
				Bundle bundle=msg.getData();
				int lantitude=(Integer)bundle.get("lantitude");
				int longitude=(Integer)bundle.get("longitude");
				String address=bundle.getString("address");
				etLongitude.setText(longitude+"");
				etLantitude.setText(lantitude+"");
				etAddress.setText(address);
				break;
			}
		}
	};

	private MyBroadcastReceiver receiver=new MyBroadcastReceiver();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setlocation);
		IntentFilter intentfilter = new IntentFilter();
		// Passing the handler makes onReceive run on the handler's thread; onDestroy unregisters
		// this receiver.
		intentfilter.addAction("com.fenrario.mowb.action.map.point");
        // Only a sender holding the app's own signature permission reaches the receiver.
        registerReceiver(receiver, intentfilter, "com.fenrario.mowb.permission.MAP_POINT", handler);
        

		initTitileBar(getString(R.string.setlocation));
		initView();
		}

	@Override
	protected void initTitileBar(String _title) {
		ImageButton back = (ImageButton) findViewById(R.id.title_bar_left_button);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back and save both store the current values before closing.
				getResults();
				finish();
			}
		});

		ImageButton save = (ImageButton) findViewById(R.id.title_bar_right_button);
		save.setImageDrawable((getResources()
				.getDrawable(R.drawable.title_bar_right_button_save)));
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getResults();
				finish();
			}
		});

		if (_title != null) {
			TextView text = (TextView) findViewById(R.id.title_bar_center_text);
			text.setText(_title);
		}
	}

	private void initView() {
		findViewById(R.id.btnNetwork).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Location location = GPSUtil
								.getLocationInfo(SetLocationActivity.this);
						if (location != null) {
							// Truncated to int microdegrees: a longitude of 121.5 becomes
							// 121500000.
							etLongitude.setText((int) (location.getLongitude() * 1E6)+"");
							etLantitude.setText((int) (location.getLatitude() * 1E6)+"");
						}
					}
				});
		findViewById(R.id.btnGPS).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
						if (locationManager
								.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							// Updates come at most every 2000 ms and 10 m apart; the listener
							// removes itself on the first fix, so this is one-shot.
							locationManager.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, 2000, 10,
									locationListener);
						} else {
							Toast.makeText(SetLocationActivity.this,
									getString(R.string.gps_not_found), 1000).show();
						}
					}
				});
		
		findViewById(R.id.btnMap).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								"mowb.action.MapActivity");
						Bundle bundle=new Bundle();
						// Both fields must hold integer text, or parseInt throws. The map's chosen
						// point returns as a broadcast, not as an activity result.
						bundle.putInt("lantitude", Integer.parseInt(etLantitude.getText().toString()));
						bundle.putInt("longitude", Integer.parseInt(etLongitude.getText().toString()));
						bundle.putBoolean("retlocation", true);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
		
		etLongitude = (TextView) findViewById(R.id.etLongitue);
		etLantitude = (TextView) findViewById(R.id.etLantitude);
		etAddress = (TextView) findViewById(R.id.etAddress);

		// Reads the same "mowb" keys that getResults writes, with fixed defaults when none are
		// saved.
		SharedPreferences sharedata = getSharedPreferences("mowb",
				Context.MODE_PRIVATE);
		
		etLongitude.setText(sharedata.getString("longitude", "116404000"));
		etLantitude.setText(sharedata.getString("lantitude", "39915000"));
		etAddress.setText(sharedata.getString("address", "北京,北京"));
	}

	protected void getResults() {
		StaticInfo.lantitude=Integer.parseInt(etLantitude.getText().toString());
		StaticInfo.longitude=Integer.parseInt(etLongitude.getText().toString());
		StaticInfo.address=etAddress.getText().toString();

		SharedPreferences sharedata = getSharedPreferences("mowb", Context.MODE_PRIVATE);
		SharedPreferences.Editor dataWrite = sharedata.edit();
		dataWrite.putString("longitude", StaticInfo.longitude+"");
		dataWrite.putString("lantitude", StaticInfo.lantitude+"");
		dataWrite.putString("address", StaticInfo.address);
		// commit writes synchronously, so the values are saved before finish runs.
		dataWrite.commit();
		
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putInt("lantitude", StaticInfo.lantitude);
		bundle.putInt("longitude", StaticInfo.longitude);
		intent.putExtras(bundle);
		// The caller receives latitude and longitude as ints; the address goes only to StaticInfo
		// and preferences.
		setResult(RESULT_OK, intent);
	}

	private void updateWithNewLocation(Location location) {
		if (location != null) {
			etLongitude.setText((int) (location.getLongitude() * 1E6)+"");
			etLantitude.setText((int) (location.getLatitude() * 1E6)+"");
			// locationManager is already set here, because only the GPS button registers this
			// listener.
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// locationManager stays null until the GPS button is pressed.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Only the map point action is relayed; its extras become the data of message 110.
			if("com.fenrario.mowb.action.map.point".equals(action)){
				Message msg=new Message();
				msg.what=110;
				msg.setData(intent.getExtras());
				handler.sendMessage(msg);
			}
		}
		
	}
}
