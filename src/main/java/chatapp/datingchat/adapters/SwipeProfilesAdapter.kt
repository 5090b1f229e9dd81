/*
 * Binds a list of ProfileClass entries into swipe cards built from item_spot, filling each with
 * name, age, an avatar or remote photo and an online-status label and icon. Each card has a menu
 * that toggles open; its report and remove entries build a fresh dialog on every tap. The report
 * dialog checks for a chosen reason and a comment, waits two seconds, then shows a thank-you text
 * and drops the card from spots through removeAt. The info icon opens DetailsActivity with the
 * profile's fields as extras, but only when hasInternet finds a connected Wi-Fi or mobile network;
 * context is dereferenced with !! in these paths, so it must be non-null whenever a listener
 * fires.
 */
package chatapp.datingchat.adapters

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import chatapp.datingchat.R
import chatapp.datingchat.activities.DetailsActivity
import chatapp.datingchat.models.ProfileClass

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * spots is read for the item count and for binding, and is replaced by removeAt. context backs
 * dialogs, toasts, starting activities and the connectivity lookup.
 */
class SwipeProfilesAdapter(var context: Context?, var spots: List<ProfileClass> = emptyList()) : RecyclerView.Adapter<SwipeProfilesAdapter.ViewHolder>(){

    /**
     * Each field gets a new Dialog every time its menu entry is tapped, so it holds only the most
     * recently built dialog.
     */
    private lateinit var removingDialog : Dialog
    private lateinit var reportingDialog : Dialog

    /**
     * Looks up the card's child views once, when the holder is created, so binding a recycled card
     * only sets values and listeners.
     */
    class ViewHolder(view : View): RecyclerView.ViewHolder(view) {
        val name: TextView    = view.findViewById(R.id.item_name)
        var city: TextView    = view.findViewById(R.id.item_city)
        var image: ImageView  = view.findViewById(R.id.item_image)
        var info: ImageView   = view.findViewById(R.id.info)

        var onlineStatusText: TextView    = view.findViewById(R.id.onlineStatusText)
        var onlineStatusSymbol: ImageView = view.findViewById(R.id.onlineStatusSymbol)

        var reportButton: FloatingActionButton = view.findViewById(R.id.main_report)
        var reportCard: CardView               = view.findViewById(R.id.reportCard)

        var reportImage: ImageView = view.findViewById(R.id.reportImage)
        var removeImage: ImageView = view.findViewById(R.id.removeImage)

        var reportText: TextView = view.findViewById(R.id.reportText)
        var removeText: TextView = view.findViewById(R.id.removeText)
    }
    override fun getItemCount(): Int {
        return spots.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_spot, parent, false)
        return ViewHolder(v)
    }



    /**
     * Views are recycled, so every listener is set again here, replacing the one from the profile
     * previously shown in this holder. The position that the report listeners capture is the
     * position at bind time.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pc  = spots[position]

        // Only GONE opens the menu; VISIBLE or INVISIBLE both close it.
        holder.reportButton.setOnClickListener {
            if(holder.reportCard.visibility == View.GONE) {
                holder.reportCard.visibility = View.VISIBLE
            }
            else{
                holder.reportCard.visibility = View.GONE
            }
        }

        // The image and the text of each menu entry behave the same: they close the menu first,
        // then open the dialog.
        holder.reportImage.setOnClickListener {
            holder.reportCard.visibility = View.GONE
            initializeReportingDialogue(position)
        }

        holder.reportText.setOnClickListener {
            holder.reportCard.visibility = View.GONE
            initializeReportingDialogue(position)
        }

        holder.removeImage.setOnClickListener {
            holder.reportCard.visibility = View.GONE
            initializeRemovingDialogue()
        }

        holder.removeText.setOnClickListener {
            holder.reportCard.visibility = View.GONE
            initializeRemovingDialogue()
        }

        // The trailing ", " makes the name run on into the age shown in the city view, so a name
        // "A" with age "27" reads "A, 27".
        holder.name.text = pc.userName+", "
        holder.city.text = pc.userAge

        // "Nil" marks a profile with no photo. Only an exact "Male" gets the male avatar; any
        // other gender value, including null or other casing, gets the female one.
        if(pc.imgId == "Nil"){
            if(pc.userGender == "Male") {
                Glide.with(holder.image)
                    .load(R.drawable.male_avatar)
                    .into(holder.image)
            }
            else{
                Glide.with(holder.image)
                    .load(R.drawable.female_avatar)
                    .into(holder.image)
            }
        }
        else {
            // The image address is a fixed prefix plus imgId plus a webp format query. The gender
            // avatar shows while loading, and DiskCacheStrategy.ALL caches both the fetched source
            // and the resized result.
            if(pc.userGender == "Male") {
                Glide.with(holder.image)
                    .load("https://pbs.twimg.com/media/FmL" + pc.imgId + "?format=webp")
                    .transition(withCrossFade())
                    .placeholder(R.drawable.male_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image)
            }
            else{
                Glide.with(holder.image)
                    .load("https://pbs.twimg.com/media/FmL" + pc.imgId + "?format=webp")
                    .transition(withCrossFade())
                    .placeholder(R.drawable.female_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image)
            }
        }

        when{
            // Only the exact strings "Online" and "Away" match; any other value, null included,
            // shows Offline.
            pc.onlineStatus == "Online" -> {
                holder.onlineStatusText.text = "Available"
                Glide.with(holder.onlineStatusSymbol).load(R.drawable.online_icon).into(holder.onlineStatusSymbol)
            }
            pc.onlineStatus == "Away" -> {
                holder.onlineStatusText.text = "Away"
                Glide.with(holder.onlineStatusSymbol).load(R.drawable.away_icon).into(holder.onlineStatusSymbol)
            }
            else -> {
                holder.onlineStatusText.text = "Offline"
                Glide.with(holder.onlineStatusSymbol).load(R.drawable.offline_icon).into(holder.onlineStatusSymbol)
            }
        }

        holder.info.setOnClickListener {
            // Connectivity is checked when the icon is tapped, not when the card is bound.
            if(hasInternet()) {
                val intent = Intent(context, DetailsActivity::class.java).apply {
                    putExtra("userName",pc.userName)
                    putExtra("userAge", pc.userAge)
                    putExtra("userGender", pc.userGender)
                    putExtra("userRelationshipStatus", pc.userRelationshipStatus)
                    putExtra("userOnline", pc.onlineStatus)
                    // City, state and country travel as one extra, joined with ", ".
                    putExtra("userCityStateCountry", pc.userCity+", "+pc.userState+", "+pc.userCountry)
                    putExtra("userLatitude", pc.userLatitude)
                    putExtra("userLongitude", pc.userLongitude)
                    putExtra("userImage", pc.imgId)
                    putExtra("userBio", pc.userBio)
                }
                context!!.startActivity(intent)
            }
            else showShortToast("We need network connection to proceed!")
        }
    }

    /**
     * The list is changed in place through an ArrayList cast. notifyItemRemoved animates the card
     * out, and notifyItemRangeChanged rebinds every card from position to the end, so their
     * listeners capture their new positions. For example, removing position 1 from 5 items rebinds
     * positions 1 to 3.
     */
    private fun removeAt(position: Int) {
        val userList    = this.spots as ArrayList<ProfileClass>
        userList.removeAt(position)
        spots = userList
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount)
    }

    /**
     * Builds a dialog with no title and a transparent window background, so only the layout's own
     * shape shows.
     */
    private fun initializeReportingDialogue(position: Int){
        reportingDialog = Dialog(context!!)
        reportingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        reportingDialog.setCancelable(true)
        reportingDialog.setContentView(R.layout.report_block_remove)
        reportingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val radioGroup  = reportingDialog.findViewById<RadioGroup>(R.id.reasonsGroup)
        val inputReason = reportingDialog.findViewById<EditText>(R.id.inputReason)
        val submit      = reportingDialog.findViewById<Button>(R.id.submit)
        val textHead    = reportingDialog.findViewById<TextView>(R.id.chooseAction)

        val closeReportDialogue  = reportingDialog.findViewById<ImageView>(R.id.closeReportDialogue)

        val heading         = reportingDialog.findViewById<TextView>(R.id.dialogueHeading)
        val commentsHeading = reportingDialog.findViewById<TextView>(R.id.thanksHeading)

        val chooseOption = reportingDialog.findViewById<LinearLayout>(R.id.chooseOption)
        val writeReason  = reportingDialog.findViewById<ConstraintLayout>(R.id.writeReason)

        val spinner = reportingDialog.findViewById<ProgressBar>(R.id.reportProgress)

        // Picking a reason copies its label into the comment field
        radioGroup!!.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = reportingDialog.findViewById<RadioButton>(checkedId)
            inputReason!!.setText(radioButton?.text.toString())
        }

        closeReportDialogue.setOnClickListener {
            if (reportingDialog.isShowing) {
                reportingDialog.dismiss()
            }
        }

        submit.setOnClickListener {
            // The reason is checked before the comment. Choosing a reason already fills in the
            // comment, so the second check only fails if the user then clears the text.
            if(radioGroup!!.checkedRadioButtonId==-1){
                showShortToast("Please Select a Reason!")
                textHead!!.text = "Please Select a Reason!"
                textHead!!.setTextColor(context!!.resources.getColor(R.color.switchoffred))
            }
            else if(inputReason!!.text.toString().isEmpty()){
                showShortToast("Please write your comments.")
                textHead!!.text = "Please write your comments."
                textHead!!.setTextColor(context!!.resources.getColor(R.color.switchoffred))
            }
            else{
                // Disabling submit blocks repeat taps during the delay, so removeAt cannot run
                // twice for the same position.
                submit.isEnabled    = false
                spinner.visibility  = View.VISIBLE
                // The delay is a plain Handler post on the current thread's looper. When it runs,
                // the dialog stays open: the form sections are hidden, the thank-you text is shown
                // and the card is removed from the list behind it.
                Handler().postDelayed({
                    textHead!!.text      = "We will investigate the information you have provided us and shortly take appropriate action."
                    commentsHeading!!.visibility = View.VISIBLE
                    heading!!.visibility = View.GONE
                    chooseOption!!.visibility = View.GONE
                    writeReason!!.visibility = View.GONE
                    removeAt(position) },2000)
            }
        }

        reportingDialog.show()
    }

    /**
     * The close icon and the proceed button both only dismiss this dialog; neither changes spots.
     */
    private fun initializeRemovingDialogue(){
        removingDialog = Dialog(context!!)
        removingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removingDialog.setCancelable(true)
        removingDialog.setContentView(R.layout.remove_user_dialogue)
        removingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val proceed   = removingDialog.findViewById<Button>(R.id.submit)
        val closeRemoveDialogue  = removingDialog.findViewById<ImageView>(R.id.closeReportDialogue)

        closeRemoveDialogue.setOnClickListener {
            if (removingDialog.isShowing) {
                removingDialog.dismiss()
            }
        }

        proceed.setOnClickListener {
            if (removingDialog.isShowing) {
                removingDialog.dismiss()
            }
        }

        removingDialog.show()
    }

    /**
     * Returns true if any entry typed WIFI or MOBILE reports connected. Other network types are
     * ignored, and an empty array gives false.
     */
    private fun hasInternet(): Boolean {
        var wifi        = false
        var mobileData  = false
        var connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo  = connectivityManager.allNetworkInfo
        for (info in networkInfo) {
            if (info.typeName.equals("WIFI", ignoreCase = true)) {
                if (info.isConnected) wifi = true
            }
            if (info.typeName.equals("MOBILE", ignoreCase = true)) {
                if (info.isConnected) mobileData = true
            }
        }
        return wifi || mobileData
    }

    /**
     * Used for the validation messages and the offline notice; the toast is shown against the
     * adapter's context.
     */
    private fun showShortToast(text: String){
        Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show()
    }

    private fun showLongToast(text: String){
        Toast.makeText(this.context, text, Toast.LENGTH_LONG).show()
    }

}
