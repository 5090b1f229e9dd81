/*
 * Holds one user's profile with every field a string that defaults to empty, so an instance can be
 * built with no arguments.
 */
package chatapp.datingchat.models

/**
 * Age, latitude and longitude are strings too, so callers must parse them before numeric use.
 */
data class ProfileClass(val firebaseId:String = "", val userName : String = "", val userAge : String = "",
                        val userGender: String = "", val userRelationshipStatus : String = "", val userBio: String ="" , val imgId: String = "",
                        val onlineStatus: String = "", val userCity: String = "", val userState: String = "", val userCountry: String = "" ,
                        val userLatitude: String = "",val userLongitude: String = "")
