package solnenix.com.likes.models;

/**
 * Where a post was taken: the place's id and name and its coordinates.
 */
public class location {

    /**
     * Set once by the constructor. Nothing in this class reads or changes them afterwards.
     */
    private String id, name;
    private double latitude, longitude;

    public location(String id, String name, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
