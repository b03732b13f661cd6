/*
 * One page of a three-page welcome sequence. Each instance shows the image and caption at its
 * position, and the last page adds a button that opens MainActivity and finishes the host
 * activity. The page index is carried in the fragment arguments, so a recreated instance finds it
 * again. The public animation and visibility methods act on the page image and need the view to
 * exist.
 */
package com.sl.fdq.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.activity.MainActivity;

public class FragmentWelcome extends Fragment implements View.OnClickListener {
    private ImageView img_four, img_close;
    private int[] imglist = {R.drawable.icon_welcom1, R.drawable.icon_welcom2, R.drawable.icon_welcom3};
    private int[] txtlist = {R.string.title_welcom_text1, R.string.title_welcom_text2, R.string.title_welcom_text3};
    private TextView btn_start, txttitle;
    private View view = null;
    private RelativeLayout layout;
    private int position;

    /**
     * Used when the fragment is recreated; its page then comes from the arguments it was made with.
     */
    public FragmentWelcome() {
        super();
    }

    /**
     * Stores the index both in the field and in the arguments. onCreateView prefers the arguments,
     * which is what survives recreation through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public FragmentWelcome(int position) {
        super();
        this.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_welcome, container, false);
        }
        layout = (RelativeLayout) view.findViewById(R.id.layout_fragment);
        txttitle = (TextView) view.findViewById(R.id.txttitle);
        img_four = (ImageView) view.findViewById(R.id.imageView4);
        btn_start = (TextView) view.findViewById(R.id.btn_start);
        // Position must be 0 to 2 to index both arrays; any other value throws
        // ArrayIndexOutOfBoundsException on the next line.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        init(imglist[position], txtlist[position]);
        // Only index 2, the last entry, makes the start button visible and wires it. Earlier pages
        // leave the button at the layout's own visibility.
        if (position == imglist.length - 1) {
            btn_start.setVisibility(View.VISIBLE);
            btn_start.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                }
            });
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public void init(int src, int textId) {
        img_four.setImageResource(src);
        txttitle.setText(textId);
    }

    public void PlayAnimLeft() {

        // Starts the image 500 px left of its place and slides it back over 500 ms; PlayAnimRight
        // mirrors this from the right. Both need onCreateView to have run, since img_four is null
        // before that.
        TranslateAnimation ta = new TranslateAnimation(-500f, 0f, 0f, 0f);
        ta.setDuration(500);
        img_four.startAnimation(ta);
    }

    public void PlayAnimRight() {

        TranslateAnimation ta = new TranslateAnimation(500f, 0f, 0f, 0f);
        ta.setDuration(500);
        img_four.startAnimation(ta);
    }

    /**
     * INVISIBLE keeps the image's space in the layout, unlike GONE.
     */
    public void miss() {
        img_four.setVisibility(View.INVISIBLE);
    }

    public void Visible() {
        img_four.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
                break;
            default:
                break;
        }
    }

}
