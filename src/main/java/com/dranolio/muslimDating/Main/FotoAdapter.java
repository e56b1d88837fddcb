/*
 * Binds each profile card in a swipeable list to a recycled row view, showing a caption of name,
 * age, city and country, and a photo loaded with Glide. The row's info button opens
 * PerfilCheckinMatched with the card passed under the "classUser" extra. The context given to the
 * constructor is kept so that click handlers can start activities and look up country-name
 * resources.
 */
package com.dranolio.muslimDating.Main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dranolio.muslimDating.Matched.PerfilCheckinMatched;
import com.dranolio.muslimDating.R;
import com.dranolio.muslimDating.Utils.Cartas;

import java.util.List;
import java.util.Locale;

public class FotoAdapter extends ArrayAdapter<Cartas> {

    Context mContext;

    public FotoAdapter(Context context, int resourceId, List<Cartas> items) {
        super(context, resourceId, items);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The card is captured as final so the click listener below opens the profile of this
        // position, not of whatever card the row shows later.
        final Cartas card_item = getItem(position);

        // A recycled row keeps its layout and only has its contents rebound, so inflation happens
        // only for new rows.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            //noinspection ConstantConditions
            convertView = inflater.inflate(R.layout.item, parent, false);
        }

        TextView name = convertView.findViewById(R.id.name);
        ImageView image = convertView.findViewById(R.id.image);
        ImageButton info= convertView.findViewById(R.id.checkInfoBeforeMatched);
        // The listener is replaced on every bind because a recycled view would otherwise still
        // open the card it showed before.
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                Intent i=new Intent(mContext,PerfilCheckinMatched.class);
                i.putExtra("classUser",card_item);
                mContext.startActivity(i);
            }

        });

        String sVille="";
        // City and country are each appended with a leading comma and only when non-empty;
        // getVille and getPaysCode must not return null here.
        if (card_item.getVille().length()>0){
            sVille=","+card_item.getVille();
            // The 20-character limit includes the comma, so a city of 25 letters becomes the
            // comma, its first 19 letters and "...".
            if (sVille.length()>20)
                sVille=sVille.substring(0,20)+"...";
        }
        String sPays = "";
        if (card_item.getPaysCode().length()>0 ){
            // Country name is looked up as a string resource keyed by the upper-case country code;
            // a code without one shows no country
            int paysId = this.mContext.getResources().getIdentifier(card_item.getPaysCode().toUpperCase(Locale.ROOT), "string", this.mContext.getPackageName());
            sPays = paysId == 0 ? "" : "," +this.mContext.getString(paysId);

            // The same cut applies to the country, giving a caption such as "Amina,
            // 27,Lyon,France".
            if (sPays.length()>20)
                sPays=sPays.substring(0,20)+"...";
        }
        name.setText(card_item.getName() + ", " + card_item.getAge() +sVille+sPays );
        String pIU = card_item.getpIU();
        // A missing or empty photo URL falls back to a bundled placeholder, a woman's for sex "F"
        // and a man's for any other value.
        if (pIU != null && pIU.length()>0) {
            Glide.with(mContext).load(pIU).into(image);

        }else{
                if ("F".equals(card_item.getSex())) {
                    Glide.with(mContext).load(R.drawable.default_woman).into(image);
                }else{
                    Glide.with(mContext).load(R.drawable.default_man).into(image);

                }

        }

        return convertView;
    }

}
