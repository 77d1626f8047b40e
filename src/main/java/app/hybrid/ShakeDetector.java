/*
 * Detects a shake from accelerometer readings and calls a ShakeListener. The constructor registers
 * for readings at game rate right away, and unregisterSensor stops delivery. A reading is accepted
 * only if it arrives at least 50 ms after the previous accepted one. Each accepted reading is
 * compared with the last stored x, y and z. The length of the change, divided by the elapsed
 * milliseconds and scaled by 10000, is compared with a threshold of 5000.
 */
package app.hybrid;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	
	private static final int SHAKE_THRESHOLD = 5000;
	private static final int MIN_INTERVAL_MS = 50;   
	//定义sensorManager
	private SensorManager sensorManager;
	//定义sensor
	private Sensor sensor;
	//重力感应器感应获得变化数据
	private float lastX; 
	private float lastY; 
	private float lastZ;
	//上一次检测时间
	private long  lastTime;
	private Context context;


      
    public ShakeDetector(Context context){
    	this.context = context;
        this.registerSensor();		
	}
    
    /**
     * 注册传感器
     **/
    public void registerSensor(){
    	// 获得传感器管理器 
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); 
        // 获得重力传感器 
        if (sensorManager != null) {  
            sensor = sensorManager.getDefaultSensor(
            			Sensor.TYPE_ACCELEROMETER); 
        }  
        //注册listener传感器监听
        if (sensor != null) {  
            sensorManager.registerListener(this, sensor,  
            						SensorManager.SENSOR_DELAY_GAME);  
        } 
    }
    
    /**
     * Removes this listener from every sensor it was registered with; registerSensor can register
     * it again later.
     */
    public void unregisterSensor(){
    	sensorManager.unregisterListener(this);
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();  
        long diffTime    = currentTime - lastTime;  
        // Readings closer than 50 ms apart are dropped without touching any state, so diffTime is
        // always at least 50 below and the division cannot be by zero.
        if (diffTime < MIN_INTERVAL_MS) {  
            return;  
        }     
        lastTime = currentTime;
        float x = event.values[0];  
        float y = event.values[1]; 
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Example: a change vector of length 30 over 60 ms gives 30 / 60 * 10000 = 5000, exactly
        // the threshold. The first reading compares against zeros but over the time since the
        // epoch, so its speed is near zero.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY 
        			+ deltaZ * deltaZ) / diffTime * 10000; 
        if (speed >= SHAKE_THRESHOLD) {  
        	this.shakeListener.onShake();
        }  
	}
	
	    /**
	     * 摇一摇回调接口
	     */
	    public interface ShakeListener{
	    	void onShake();
	    }
	    // 监听器对象  
	    private ShakeListener shakeListener;
	
	    /**
	     * 设置摇一摇监听器
	     */
	    public void setShakeListener(ShakeListener sl) {
	    	shakeListener = sl;
	    }
}
