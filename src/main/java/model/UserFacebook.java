/*
 * Plain holder for the signed-in user's id and name, filled and read by UserCache.
 */
package model;

/**
 * The signed-in user: id and name; both stay null until set.
 */
public class UserFacebook {
	
	private String fbId;
	private String name;
	
	
	public void setFbId(String id){
		this.fbId=id;
	}
	
	public String getFbId(){
		return this.fbId;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public String getName(){
		return this.name;
	}

}
