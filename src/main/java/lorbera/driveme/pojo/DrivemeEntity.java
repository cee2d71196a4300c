/*
 * Plain holder for several groups of string values: messages with sender and time, city and
 * manager details, day and night base fares, a selection flag and a travel type. Each value is
 * exposed both as a public field and, for most of them, through a matching getter and setter. The
 * setters only assign and the getters only return, so reading a field directly and calling its
 * getter always give the same value.
 */
package lorbera.driveme.pojo;

public class DrivemeEntity {



    public   String message;
    public   String created_time;
    public   String date;
    public  String sent_by;
    public   String city_name;
    public   String manager_mobile;
    public   String manager_name;
    /**
     * id and name have no getter or setter, so they can only be read or written through the public
     * fields.
     */
    public   String id;
    public   String city_id;
    public   String name;
    public   String base_fare_day;
    public   String base_fare_night;
    /**
     * The selection flag is a String rather than a boolean, so checking it means comparing text
     * instead of testing a truth value.
     */
    public   String isSelected;
    public   String travel_type;



          /**
           * Sets only the city id and city name, and every other field stays null until it is
           * assigned.
           */
          public DrivemeEntity(String city_id, String city_name) {
              this.city_id = city_id;
              this.city_name = city_name;
          }

    /**
     * Leaves every field null.
     */
    public DrivemeEntity() {

    }

  public void setMessage(String message){
        this.message = message;
  }
  public String getMessage(){
       return this.message;
  }

    public void setSent_by(String sent_by){
        this.sent_by = sent_by;
    }
    public String getSent_by(){
        return this.sent_by;
    }

    public void setDate(String date){
        this.date = date;
    }
    public String getDate(){
        return this.date;
    }

    public void setCreated_time(String created_time){
        this.created_time = created_time;
    }
    public String getCreated_time(){
        return this.created_time;
    }

    public void setCity_name(String city_name){
        this.city_name = city_name;
    }
    public String getCity_name(){
        return this.city_name;
    }

    public void setManager_mobile(String manager_mobile){
        this.manager_mobile = manager_mobile;
    }
    public String getManager_mobile(){
        return this.manager_mobile;
    }

    public void setManager_name(String manager_name){
        this.manager_name = manager_name;
    }
    public String getManager_name(){
        return this.manager_name;
    }

    public void setCity_id(String city_id){
        this.city_id = city_id;
    }
    public String getCity_id(){
        return this.city_id;
    }

    public void setIsSelected(String isSelected){
        this.isSelected = isSelected;
    }
    public String getIsSelected(){
        return this.isSelected;
    }

    public void setBase_fare_day(String base_fare_day){
        this.base_fare_day = base_fare_day;
    }
    public String getBase_fare_day(){
        return this.base_fare_day;
    }

    public void setBase_fare_night(String base_fare_night){
        this.base_fare_night = base_fare_night;
    }
    public String getBase_fare_night(){
        return this.base_fare_night;
    }

    public void setTravel_type(String travel_type){
        this.travel_type = travel_type;
    }
    public String getTravel_type(){
        return this.travel_type;
    }



}
