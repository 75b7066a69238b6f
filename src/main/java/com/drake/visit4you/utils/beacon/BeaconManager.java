/*
 * Lazily created single instance that scans for Bluetooth LE devices on its own thread while
 * active, alternating 2 s of scanning with 2 s paused. Each advertisement goes through a
 * fixed-layout parser that produces an IBeacon holding a UUID, a major, a minor and a power value.
 * It then gets an estimated distance from the signal strength and is passed to every registered
 * listener. start and stop only switch flags; the loop thread exits at its next check.
 */
package com.drake.visit4you.utils.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

 public class BeaconManager implements BluetoothAdapter.LeScanCallback{
	
	private static BeaconManager istance;
	
	/**
	 * Volatile so that the scanning thread sees a stop set by another thread.
	 */
	private volatile boolean active;
	
	/** The thread that start() launched last; a loop that is not it ends at its next check. */
	private volatile Thread scanner;
	
	/**
	 * Each pass checks both flags, so after stop and then a quick start, the older loop exits once
	 * the newer thread replaces it as scanner.
	 */
	private Runnable scanningThread = new Runnable() {
		
		@Override
		public void run() {
			while (active && scanner == Thread.currentThread()) {
				mBluetoothAdapter.startLeScan(BeaconManager.this);
				try{
					// Interrupts are swallowed, so a stop can take effect up to about 4 s later,
					// after the current scan and pause both finish.
					Thread.sleep(SCANNING_TIME);
				}catch(InterruptedException e){
				}
				mBluetoothAdapter.stopLeScan(BeaconManager.this);
				try{
					Thread.sleep(SCANNING_TIME);
				}catch(InterruptedException e){
				}
			}
		} 
	};
	
	  /**
     * Length of the advertisement data prefix
     */
    public static final int ADV_PREFIX_LENGTH = 9;
    /**
     * Length og the advertisement data uuid
     */
    public static final int ADV_UUID_LENGTH = 16;
	
    private BluetoothAdapter mBluetoothAdapter;
    
    
    public static final long SCANNING_SLEEP = 3000;
    public static final long SCANNING_OFFSET = 500;
    public static final long SCANNING_TIME = 2000;
    
    /**
     * Copy-on-write, so listeners can be added or removed while onLeScan is iterating over them.
     */
    private List<IBeaconListener> listners;
	
    private BeaconManager() {
    	active = false;
    	
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	listners = new CopyOnWriteArrayList<IBeaconListener>();
    }
    
    /**
     * Creates the instance on first call and returns that same instance afterwards.
     */
    public static BeaconManager getIstance () {
    	if (istance == null)
    		istance = new BeaconManager();
    	return istance;
    }
    
    /**
     * Returns null unless four bytes at fixed positions match; otherwise it expects a record of at
     * least 30 bytes. The UUID is taken from bytes 9 to 24, the major from 25 and 26 and the minor
     * from 27 and 28, both read big-endian, and the power from byte 29.
     */
    private IBeacon parseAdvertisementData(byte[] scanRecord) {
        if (scanRecord[0] != 0x02 || scanRecord[1] != 0x01) return null;
        if (scanRecord[4] != (byte) 0xFF) return null;
        if (scanRecord[7] != 0x02) return null;
        // Store all bytes for UUID 
        byte[] uuid = Arrays.copyOfRange(scanRecord, ADV_PREFIX_LENGTH, ADV_PREFIX_LENGTH + ADV_UUID_LENGTH);
        int ctr = ADV_PREFIX_LENGTH + ADV_UUID_LENGTH;

        IBeacon ib = new IBeacon();
        ib.setUuid(uuid);

        // Compute major value 
        int major = (scanRecord[ctr] << 8) & 0xff00 | (scanRecord[ctr+1] & 0xff);
        ib.setMajor(major);
        ctr += 2;
        // Compute minor value 
        int minor = (scanRecord[ctr] << 8) & 0xff00 | (scanRecord[ctr+1] & 0xff);
        ib.setMinor(minor);
        ctr += 2;

        // Take care of the power value
        int powerValue = scanRecord[ctr];
        ib.setPowerValue(powerValue);
        return ib;
	}
    
    /**
     * Returns -1 when rssi is 0. Otherwise ratio is rssi / txPower: below 1 it returns ratio^10,
     * else a fitted power curve. For example, txPower -59 with rssi -59 gives 1.01, and with rssi
     * -70 it gives about 3.46.
     */
    private double calculateDistance(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; //problema
        }
    
        double ratio = rssi*1.0/txPower;
        if (ratio < 1.0) {
          return Math.pow(ratio,10);
        }
        else {
          double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;    
          return accuracy;
        }
    }
    
    /**
     * Does nothing while already active. scanner is set before the thread starts, so the new loop
     * passes its own check.
     */
    public void start () {
    	if (active)
    		return;
    	active = true;
    	scanner = new Thread(scanningThread);
		scanner.start();
	}
    
    /**
     * Only clears the flag; a scan that is running continues until the loop reaches its next
     * check.
     */
    public void stop() {
		active = false;
	}
    
    public void addListner(IBeaconListener listner) {
		listners.add(listner);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Called by the Bluetooth stack for each advertisement; records that do not match the
		// expected layout are ignored.
		IBeacon b = parseAdvertisementData(scanRecord);
		if (b != null) {
			double distance = calculateDistance(b.getPowerValue(), rssi);
			// listeners that throw are dropped
			for (IBeaconListener l : listners) {
				try {
					l.beaconDiscovered(b, distance);
				} catch (Exception e) {
					// The copy-on-write iterator works on a snapshot, so removing a listener here
					// is allowed, and the remaining listeners still receive this beacon.
					listners.remove(l);
				}
			}
		}
	}
}
