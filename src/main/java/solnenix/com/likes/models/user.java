/*
 * Record of a user's username, name, profile picture value and id, all set by the constructor and
 * never changed by any member.
 */
package solnenix.com.likes.models;

public class user {

    private String username,name,profile_picture,id;

    public user(String username,String name,String profile_picture,String id)
    {
        this.username = username;
        this.name = name;
        this.profile_picture =profile_picture;
        this.id=id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getId() {
        return id;
    }
}
