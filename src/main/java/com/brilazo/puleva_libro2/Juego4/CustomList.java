/*
 * List adapter that shows one row per ItemMenu, each with that item's image, and applies the item
 * when its row is tapped. The String tipo picks the action. "pincel" sets the paint color,
 * "varita" installs a full-size touch overlay driven by juego4_touchevent, and "pegatina" adds a
 * sticker to photoSorter. Every branch first removes any existing overlay held in pa.relpegatina.
 * The adapter reads and writes shared state on the Juego4_Acrear instance, such as relpegatina,
 * the sound flags and the menu icons, and closes the menu after each tap.
 */
package com.brilazo.puleva_libro2.Juego4;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.R;

public class CustomList extends BaseAdapter {

    /**
     * Static, so it is shared by every CustomList, and each new adapter overwrites it with the
     * inflater from its own pa's activity.
     */
    private static LayoutInflater inflater=null;
    Juego4_Acrear pa;
    String tipo;
    ItemMenu[] imageId;
    boolean inPegatinas=false;

    public CustomList(Juego4_Acrear pa, ItemMenu[] imageId, String tipo) {
        this.pa=pa;
        this.imageId=imageId;
        this.tipo=tipo;
        // The inflater is taken from pa's activity, so pa must already have one when the adapter
        // is built.
        inflater = (LayoutInflater) pa.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return imageId.length;
    }

    /**
     * Returns the boxed position rather than the ItemMenu, so callers must index imageId
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder
    {
        ImageView img;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so no rows are recycled and the
     * holder is never stored as a tag.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder=new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.juego4_customlistview, null);
        holder.img=(ImageView) rowView.findViewById(R.id.imglist);

        // getImg is used as a drawable resource id.
        holder.img.setImageResource(imageId[position].getImg());



        // The listener captures position, so a tap always refers to the row's item in imageId.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // tipo is matched exactly; a null tipo throws on click, and any other value skips
                // every branch but still hides the menu below.
                if(tipo.equals("pincel")) {
                    Log.i("Pegatina", "pincel");
                    // Removing the old overlay first keeps at most one relpegatina attached to
                    // relDraw.
                    if (pa.relpegatina != null) {
                        Log.i("Pegatina", "pa.relpegatina != null");
                        pa.relpegatina.setOnClickListener(null);
                        pa.relpegatina.setOnTouchListener(null);
                        pa.relDraw.removeView(pa.relpegatina);
                        pa.relpegatina = null;
                    }
                    pa.menupincel.setImageResource(imageId[position].getImg());
                    // In pincel mode, atributo is taken as the paint color int.
                    pa.mViewDraw.setPaintColor(imageId[position].getAtributo());
                }
                else
                if(tipo.equals("varita")){
                    Log.i("Pegatina", "varita");
                    if(pa.relpegatina!=null){
                        pa.relpegatina.setOnClickListener(null);
                        pa.relpegatina.setOnTouchListener(null);
                        pa.relDraw.removeView(pa.relpegatina);
                        pa.relpegatina=null;
                    }
                    pa.menuvarita.setImageResource(imageId[position].getImg());
                    // The new overlay is MATCH_PARENT, so it covers relDraw and takes touches over
                    // the whole drawing area; atributo is passed on as the effect drawable id.
                    pa.relpegatina=new RelativeLayout(pa.getContext());
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    pa.relpegatina.setLayoutParams(params);
                    pa.relpegatina.setOnTouchListener(new juego4_touchevent(pa, imageId[position].getAtributo()));
                    pa.relDraw.addView(pa.relpegatina);
                }
                else
                if(tipo.equals("pegatina")) {
                    Log.i("Pegatina", "tipo.equals(pegatina");
                    if(pa.relpegatina!=null){
                        pa.relpegatina.setOnClickListener(null);
                        pa.relpegatina.setOnTouchListener(null);
                        pa.relDraw.removeView(pa.relpegatina);
                        pa.relpegatina=null;
                    }
                    pa.menupegatina.setImageResource(imageId[position].getImg());
                    Log.i("Pegatina", "pegatina imageId=" + position);
                    pa.photoSorter.setVisibility(View.VISIBLE);
                    // Passes the row position, not a resource id, to photoSorter.
                    pa.photoSorter.addImage(position, true);
                    pa.inPegatinas=true;

                    // The voice clip plays only for the first sticker, only when the "volumen"
                    // preference is true (the default is true), and only while no other clip is
                    // playing.
                    if (pa.firstpegatina && AppUtils.prefsPuleva.getBoolean("volumen", true) && !pa.isPlayingSound) {
                        pa.isPlayingSound=true;
                        try{
                            pa.speachSounds= MediaPlayer.create(pa.p, R.raw.puleva_app_libro_2_a_crear_tk__4);
                            if(pa.speachSounds!=null){
                                pa.speachSounds.start();

                                pa.speachSounds
                                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                try{
                                                    // Clearing the flag on completion lets the next clip
                                                    // play; the player is released here.
                                                    pa.isPlayingSound=false;
                                                    mp.release();
                                                }
                                                catch(Exception e){}
                                            }

                                        });
                            }
                            else{
                                // MediaPlayer.create returns null on failure, so the flag is reset
                                // to allow later clips.
                                pa.isPlayingSound=false;
                            }
                        }
                        catch(Exception e){
                            pa.isPlayingSound=false;
                        }

                        // Cleared after any attempt, even a failed one, so the first-sticker clip
                        // is never retried.
                        pa.firstpegatina =false;
                    }

                    // The sticker effect plays on every sticker tap, whatever the value of the
                    // volume preference.
                    pa.fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_stickers, 100);
                }


                // Runs for every tipo, including unmatched ones, so each tap closes the menu.
                pa.OcultarMenu(false);

            }
        });

        return rowView;
    }

}
