/*
 * Holds one booking record as twenty-five public String fields, all filled at once by a single
 * constructor, with no other behaviour. Numeric values such as fare, hours and the coordinates are
 * kept as text, so any arithmetic on them needs parsing first.
 */
package lorbera.driveme.pojo;

public class BookingStatusListModel {

    /**
     * These fields are public and mutable, so any code can change them after construction, and
     * none of them are validated or checked for null.
     */
    public String id, user_id, car_name, car_type, hours, date, status, drive_id, flag, name, mobile, fare, travel_type, cancel, user_img, driver_lat, driver_log,
            destination_lat, destination_log, booking_date, booking_time, pickup_lat, pickup_log, start_time, end_time;
    /**
     * Every parameter is a String copied by position into the field of the same name, so two
     * swapped arguments still compile and silently land in the wrong fields.
     */
    public BookingStatusListModel(String id, String user_id, String car_name, String car_type, String hours, String date, String status, String drive_id, String flag,
                                  String name, String mobile, String fare, String travel_type, String cancel, String user_img, String driver_lat, String driver_log,
                                  String destination_lat, String destination_log, String booking_date, String booking_time, String pickup_lat, String pickup_log,String start_time,String end_time){
        this.id = id;
        this.user_id = user_id;
        this.car_name = car_name;
        this.car_type = car_type;
        this.hours = hours;
        this.date = date;
        this.status = status;
        this.drive_id = drive_id;
        this.flag = flag;
        this.name = name;
        this.mobile = mobile;
        this.fare = fare;
        this.travel_type = travel_type;
        this.cancel = cancel;
        this.user_img = user_img;
        this.driver_lat = driver_lat;
        this.driver_log = driver_log;
        this.destination_lat = destination_lat;
        this.destination_log = destination_log;
        this.booking_date = booking_date;
        this.booking_time = booking_time;
        this.pickup_lat = pickup_lat;
        this.pickup_log = pickup_log;
        this.start_time = start_time;
        this.end_time = end_time;
    }
}
