/*
 * Builds an informational screen with two tappable rows, each of which opens a fixed web page
 * through an ACTION_VIEW intent, so the page is shown by whatever app on the device handles web
 * links. The layout is inflated each time the view is created, and the row listeners are attached
 * right after, reading the two static URL fields.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;

public class AboutMaxTvGO extends Fragment
{
    private View rootView;
    private static String URL_MORE_INFO = "https://www.operator.example/maxtv-go.nspx";
    private static String URL_FAQ = "https://www.operator.example/cesto-postavuvani-prasanja-maxtvgo.nspx";

    private LinearLayout moreInfoLayout;
    private LinearLayout faqLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a parent container the fragment has nowhere to show a UI, so it returns no view
        // and skips inflating the layout.
        if (container == null)
        {
            return null;
        }

        rootView = inflater.inflate(R.layout.about_layout, container, false);

        if (rootView == null)
        {
            return rootView;
        }

        moreInfoLayout = rootView.findViewById(R.id.more_info);
        faqLayout = rootView.findViewById(R.id.faq);

        // Both rows work the same way and differ only in the URL, so changing a destination means
        // editing the matching static field.
        moreInfoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri webpage = Uri.parse(URL_MORE_INFO);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });

        faqLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri webpage = Uri.parse(URL_FAQ);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });

        return rootView;
    }

}
