/*
 * Lists user profiles from the Firestore "users" collection in a vertical RecyclerView, and the
 * menu icon opens the profile settings screen. The activity and its adapter share one ArrayList.
 * onCreate hands the list to the adapter before the load starts. The asynchronous completion
 * callback then fills that same list and tells the adapter to redraw, and a failed load leaves the
 * list empty and shows a toast.
 */
package chatapp.datingchat.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import chatapp.datingchat.R
import chatapp.datingchat.adapters.SwipeProfilesAdapter
import chatapp.datingchat.models.ProfileClass

import com.google.firebase.firestore.FirebaseFirestore

class SwipeActivity : AppCompatActivity() {

    private lateinit var cardStackView: RecyclerView
    private lateinit var showApplicationMenu: ImageView
    private lateinit var profilesAdapter: SwipeProfilesAdapter
    private val profiles = ArrayList<ProfileClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swipe)

        cardStackView = findViewById(R.id.card_stack_view)
        showApplicationMenu = findViewById(R.id.showApplicationMenu)

        profilesAdapter = SwipeProfilesAdapter(this, profiles)
        cardStackView.layoutManager = LinearLayoutManager(this)
        cardStackView.adapter = profilesAdapter

        showApplicationMenu.setOnClickListener {
            startActivity(Intent(this, ProfileSettingsActivity::class.java))
        }

        // Runs after the adapter is attached, so results that arrive later land in a list the view
        // already shows.
        getProfiles()
    }

    private fun getProfiles() {
        FirebaseFirestore.getInstance().collection("users").get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Appends without clearing. getProfiles is private and called only from onCreate,
                // so each activity instance loads the collection once.
                profiles.addAll(task.result!!.toObjects(ProfileClass::class.java))
                profilesAdapter.notifyDataSetChanged()
            } else {
                Toast.makeText(this, "Couldn't load the profiles, please try again!", Toast.LENGTH_LONG).show()
            }
        }
    }
}
