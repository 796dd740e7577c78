/*
 * Holds the Bluetooth Low Energy service, characteristic and descriptor UUIDs the app uses to
 * reach a device's GATT attributes, as shared constants. Each is parsed once at class load with
 * UUID.fromString. All use the Bluetooth base UUID with a 16-bit value in the first group, and the
 * watch-specific characteristics sit between 0x1523 and 0x1530. Other code compares discovered
 * services and characteristics against these values.
 */
package talent.common.ble.imp;

import java.util.UUID;

/**
 * Has only static final fields, so callers use the class name and never need an instance.
 * UUID.fromString parses hex case-insensitively, so mixed-case strings such as "0000180a" and
 * "0000180F" still compare equal to UUIDs built from lowercase text.
 */
public class BLECommManagerUUID 
{
	//定义UUID
	//TX Power Level
	public static final UUID TXPOWER_SERVICE_UUID = 	 UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
	/**
	 * Service and characteristic UUIDs are kept side by side because a characteristic is found
	 * inside its service, so both values of a pair are needed together.
	 */
	public static final UUID TXPOWER_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A07-0000-1000-8000-00805f9b34fb");
	//Immediate Alert
	public static final UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
	//Link Loss
	public static final UUID LINKLOSS_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
	//Alert Level
	public static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
	//Device Info
	public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	//硬件版本号
	public static final UUID DEVICE_HARDWEAR_CHARACTERISTIC_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
	//软件版本号
	public static final UUID DEVICE_SOFTWEAR_CHARACTERISTIC_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
	//Runner Speed and Cadence Service
	public static final UUID RUNNING_SPEED_AND_CADENCE_SERVICE_UUID = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
	//Speed and Cadence Meas Data 用于实施运动应用程序的特征值
	public static final UUID RSC_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A53-0000-1000-8000-00805f9b34fb");
	//Personal Information 用于存储个人信息
	public static final UUID PERSONAL_INFORMATION_UUID = UUID.fromString("00001523-0000-1000-8000-00805f9b34fb");
	//Time 用于停表、获取配置时间
	public static final UUID TIME_UUID = UUID.fromString("00001524-0000-1000-8000-00805f9b34fb");
	//Past RSC Measurement 用于存储计步相关信息
	public static final UUID PAST_RSC_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00001525-0000-1000-8000-00805f9b34fb");
	//Call 用于通知智能手表接收电话事件的特征值
	public static final UUID CALL_CHARACTERISTIC_UUID = UUID.fromString("00001526-0000-1000-8000-00805f9b34fb");
	//Clock Alarm 1 - 4 用于存储智能手表上闹钟文本内容的特征值
	public static final UUID CLOCK_ALARM_1_4_CHARACTERISTIC_UUID = UUID.fromString("00001527-0000-1000-8000-00805f9b34fb");
	//Message 用于通知智能手表接收消息事件的特征值
	public static final UUID MESSAGE_CHARACTERISTIC_UUID = UUID.fromString("00001528-0000-1000-8000-00805f9b34fb");
	//Find Phone
	public static final UUID FIND_PHONE_CHARACTERISTIC_UUID = UUID.fromString("00001529-0000-1000-8000-00805f9b34fb");
	//Longsit 开启、关闭“久坐提醒”之特征值
	public static final UUID LONGSIT_CHARACTERISTIC_UUID = UUID.fromString("00001530-0000-1000-8000-00805f9b34fb");	
	//Battery Level
	public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	public static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
	/**
	 * 0x2902 is the standard Client Characteristic Configuration descriptor; writing it on a
	 * characteristic such as RSC measurement or battery level is what turns on notifications from
	 * the device.
	 */
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	//串口服务UUID
	public static final UUID WX_SERVICE_UUID = UUID.fromString("0000FEE7-0000-1000-8000-00805f9b34fb");
	//目标值设置UUID
	public static final UUID WX_TARGET_UUID = UUID.fromString("0000FEA2-0000-1000-8000-00805f9b34fb");
	//当前计步信息UUID
	public static final UUID CURRENT_PEDOMETER_MEASUREMENT_UUID = UUID.fromString("0000FEA1-0000-1000-8000-00805f9b34fb");	
}
