/*
 * Shows an about screen whose six rows each start an outside action: sharing a store link, rating
 * the app, sending feedback mail, or sharing through one of three apps named by package.
 * onCreateView inflates the layout, then bindViews looks up the rows and the version label. Every
 * row gets the same listener, which picks its action by comparing the clicked view with the stored
 * fields. bindViews must run after rootView is set, because every lookup goes through it.
 */
package omg.games.app.lock.UI;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import omg.games.app.lock.R;
import omg.games.app.lock.Utils.LockManager;

public class AboutFragment extends Fragment {
    View rootView;
    LinearLayout shareLayout, rateLayout, feedbackLayout,facebookLayout, twitterLayout, whatsappLayout;
    TextView versionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.aboutus, container,false);
        bindViews();
        return rootView;
    }

    public void bindViews(){
        shareLayout=(LinearLayout) rootView.findViewById(R.id.shareapp);
        rateLayout=(LinearLayout) rootView.findViewById(R.id.rateapp);
        feedbackLayout= (LinearLayout) rootView.findViewById(R.id.feedback);
        this.facebookLayout= (LinearLayout) rootView.findViewById(R.id.facebook);

        twitterLayout= (LinearLayout) rootView.findViewById(R.id.twitter);
        whatsappLayout= (LinearLayout) rootView.findViewById(R.id.whatsapp);
        versionText=(TextView) rootView.findViewById(R.id.txtVersion);

        shareLayout.setOnClickListener(clickListener);
        rateLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);

        this.facebookLayout.setOnClickListener(clickListener);
        twitterLayout.setOnClickListener(clickListener);
        whatsappLayout.setOnClickListener(clickListener);

        // versionName comes from this app's own package entry. If the lookup throws, the exception
        // is dropped and the label keeps whatever text the layout gives it.
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = packageInfo.versionName;


            versionText.setText("Version : "+ version);
        } catch (Exception e) {

        }
    }

    View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The branches compare view identity, so a click on a view that is not one of the six
            // stored rows does nothing.
            if(view==shareLayout){
                Intent shareIntent =new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The message is two string resources followed by a store link for a fixed package
                // id, each on its own line.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tag) + " \n" + getResources().getString(R.string.download_tag) + " \nhttps://play.google.com/store/apps/details?id=" + "omg.games.app.lock");
                String text="Share link!";

                // Wrapping the intent in a chooser lets the user pick which app sends the text.
                startActivity(Intent.createChooser(shareIntent,text));
            }else if(view==rateLayout){
                LockManager.openPlayStore(getActivity(), getActivity().getPackageName());
            }else if (view==feedbackLayout){

                // SENDTO with a mailto URI reaches only apps that handle that scheme. setData
                // below clears the type set here, so resolution rests on the URI alone.
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
                feedbackIntent.setType("text/plain");
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+ " for feedback");
                feedbackIntent.putExtra(Intent.EXTRA_TEXT, " ");
                feedbackIntent.setData(Uri.parse("mailto:feedback@applock.example"));
                feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(feedbackIntent);
            }else if(view== facebookLayout){
                // This store link is built from the running package name, unlike the fixed id in
                // the share text above.
                LockManager.shareViaApp(getActivity(),"com.facebook.katana", "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            }else if(view==twitterLayout){
                LockManager.shareViaApp(getActivity(),"com.twitter.android", "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            }else if(view==whatsappLayout){
                LockManager.shareViaApp(getActivity(),"com.whatsapp", "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            }

        }
    };
}
