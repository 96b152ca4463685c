/*
 * Binds a list of Element objects to RecyclerView cards of several layouts. Each element's
 * getLayoutType value picks the layout, and the layout picks the holder class. List cards can open
 * a URL, switch fragment, clear a cache, or start one of three file downloads. Each download runs
 * as an AsyncTask while two background threads poll shared static counters in Variables and post
 * view changes through one Handler. Variables.downloadRunning is read by every card's click, so no
 * card acts while it is above zero. Menu, offer, native ad and banner cards get lighter binding,
 * and pictures load through Universal Image Loader or Picasso.
 */
package com.ralberel.packages.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberel.packages.R;
import com.ralberel.packages.ads.AdsNative;
import com.ralberel.packages.elements.Element;
import com.ralberel.packages.elements.ElementBanner;
import com.ralberel.packages.elements.ElementList;
import com.ralberel.packages.elements.ElementMenu;
import com.ralberel.packages.elements.ElementMenu_S;
import com.ralberel.packages.elements.ElementNative;
import com.ralberel.packages.fragment.FragmentCustom;
import com.ralberel.packages.interfaces.InterfaceCallback;
import com.ralberel.packages.items.OfferItem;
import com.ralberel.packages.util.DelManager;
import com.ralberel.packages.util.FileManager;
import com.ralberel.packages.util.FileManagerIMG;
import com.ralberel.packages.util.FileManagerOther;
import com.ralberel.packages.util.Helper;
import com.ralberel.packages.util.PermissionManager;
import com.ralberel.packages.util.Variables;
import com.google.android.gms.ads.AdView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * The adapter keeps the caller's list itself rather than a copy, and reads it on every count, type
 * and bind call. Edits made to that list by other code are therefore seen on the next layout pass
 * once the adapter is notified.
 */
public class AdapterRecyclerViewCustom extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "AdapterRecyclerView";
    /**
     * These codes must equal the values elements return from getLayoutType. The names do not
     * follow the numbers: CARD_MENU is 6, CARD_OFFER is 7, CARD_MENU_S is 8, CARD_SIX is 9,
     * CARD_NATIVE is 10, CARD_MENU_FREE is 11 and CARD_BANNER is 12. A new layout type has to be
     * added both here and in the switches below.
     */
    private final int CARD_ONE = 1; // виды карточек в списке
    private final int CARD_TWO = 2;
    private final int CARD_THREE = 3;
    private final int CARD_FOUR = 4;
    private final int CARD_FIVE = 5;
    private final int CARD_SIX = 9;
    private final int CARD_MENU = 6;
    private final int CARD_MENU_S = 8;
    private final int CARD_MENU_FREE = 11;
    private final int CARD_OFFER = 7;
    private final int CARD_NATIVE = 10;
    private final int CARD_BANNER = 12;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * adapter. All progress and reset blocks from the polling threads run there, and that is what
     * lets them change views.
     */
    private Handler handler;
    /**
     * Every entry's runtime class must match its layout type, because onBindViewHolder casts by
     * view type. For example, an entry whose layout type is 7 is cast to OfferItem, and any other
     * class there would throw ClassCastException.
     */
    private List<Element> values; // массив значений
    private Context context;
    /**
     * Receives the navigation calls made by clicks (initOpenUrl and getNameFragment). It also
     * supplies the column count used by native ads and the interface that fills banner cards.
     */
    private FragmentCustom fragmentCustom;
    /**
     * Overwritten on each call to getSimpleImageLoadingListener. Each displayImage call uses the
     * listener returned to it, so this field only ever holds the most recent one.
     */
    private SimpleImageLoadingListener simpleImageLoadingListener;

    /**
     * Only stores references. Because the Handler is made here, the constructor decides which
     * thread all posted view updates run on.
     */
    public AdapterRecyclerViewCustom(Context context, FragmentCustom fragmentCustom, List<Element> values) {
        handler = new Handler();
        this.context = context;
        this.values = values; // массив с нашими обьектами
        this.fragmentCustom = fragmentCustom;


        Log.d(TAG, "Loading from adapter");
    }

    // возвращаем по типу View через наш класс интерфейс
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one layout per view type with attachToRoot false, so RecyclerView attaches the
        // view itself. The six list types share the ViewHolder class and the two plain menu types
        // share ViewHolderMenuCard. A view type missing from this switch leaves viewHolder null,
        // and null is returned.
        View view; // вью класс
        RecyclerView.ViewHolder viewHolder = null; // наш класс интерфейс
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each case pairs a layout with the holder that looks up that layout's ids. Moving a
        // layout to another holder only works if it contains every id that holder's constructor
        // reads.
        switch (viewType) { // в зависимости от типа настраиваем карточку
            case CARD_ONE:
                view = inflater.inflate(R.layout.card_type_one_custom, parent, false); // макет карты в родительском компоненте
                viewHolder = new ViewHolder(view);  // инициализация нашего класса интерфейса с параметром вью для карты
                break;          // 1ый тип карты
            case CARD_TWO:
                view = inflater.inflate(R.layout.card_type_two_custom, parent, false);
                viewHolder = new ViewHolder(view);
                break;          // 2ой тип карты
            case CARD_THREE:
                view = inflater.inflate(R.layout.card_type_three_custom, parent, false);
                viewHolder = new ViewHolder(view);
                break;          // 3ий тип карты
            case CARD_FIVE:
                view = inflater.inflate(R.layout.card_type_five_custom, parent, false);
                viewHolder = new ViewHolder(view);
                break;          // 5ый тип карты
            case CARD_FOUR:
                view = inflater.inflate(R.layout.card_type_four_custom, parent, false);
                viewHolder = new ViewHolder(view);
                break;          // 4ый тип карты
            case CARD_SIX:
                // CARD_SIX, whose code is 9, uses the card_type_three_custom1 layout and the same
                // ViewHolder as the other list cards.
                view = inflater.inflate(R.layout.card_type_three_custom1, parent, false);
                viewHolder = new ViewHolder(view);
                break;          // 6ой тип карты
            case CARD_MENU:
                // CARD_MENU and CARD_MENU_FREE use different layouts but the same holder, so both
                // layouts must contain textViewTitle, imageViewItem, progressBar and cardView.
                // onBindViewHolder has a case for CARD_MENU only, so a CARD_MENU_FREE card shows
                // just what its layout holds.
                view = inflater.inflate(R.layout.card_type_six_menu, parent, false);
                viewHolder = new ViewHolderMenuCard(view);
                break;
            case CARD_MENU_FREE:
                view = inflater.inflate(R.layout.card_type_six_menu_free, parent, false);
                viewHolder = new ViewHolderMenuCard(view);
                break;
            case CARD_MENU_S:
                view = inflater.inflate(R.layout.card_type_six_menu1_zapas, parent, false);
                // The S menu layout is paired with ViewHolderMenuCard1, which reads the imageViewI
                // id instead of imageViewItem.
                viewHolder = new ViewHolderMenuCard1(view);
                break;
            case CARD_OFFER:
                // The offer card is built from the card_type_ten_native layout, whose thumbnail,
                // title, rating bar, card and button ids ViewHolderOffer reads.
                view = inflater.inflate(R.layout.card_type_ten_native, parent, false);
                viewHolder = new ViewHolderOffer(view);
                break;
            case CARD_NATIVE:
                // Native ad and banner cards inflate a container only. Their content is added or
                // handed out at bind time.
                view = inflater.inflate(R.layout.native_ads, parent, false);
                viewHolder = new ViewHolderNative(view);
                break;
            case CARD_BANNER:
                view = inflater.inflate(R.layout.banner_ads, parent, false);
                viewHolder = new ViewHolderBanner(view);
                break;
        }

        return viewHolder;
    }

    /**
     * Switches on holder.getItemViewType and casts both the holder and values.get(position) to the
     * types for that case. Every clickable branch first checks Variables.downloadRunning, so while
     * any download is running, a tap on any card only shows a wait toast. The position is read
     * once at bind time, and listeners keep the element fetched here.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // задаем для каждой позиции в списке определенное поведение и параметры
        switch (holder.getItemViewType()) {
            // The six list layouts share one binding. CARD_THREE differs only in that its card
            // body gets no click listener further down, so only its button acts.
            case CARD_ONE:
            case CARD_TWO:
            case CARD_THREE:
            case CARD_FIVE:
            case CARD_FOUR:
            case CARD_SIX:
                // The element is final so the click listener and the polling threads built below
                // can keep using it after this method returns.
                final ElementList elementList = (ElementList) values.get(position);
                final ViewHolder viewHolder = (ViewHolder) holder; // присваиваем вью холдеру однотипную ссылку
                // Declared in this case but reassigned in the menu, offer and S menu cases,
                // because the whole switch body is one scope. Each later case assigns it before
                // using it.
                View.OnClickListener clickListener; // выступает в роли онклик листенера


                // In order, a click clears the cache if asked. It then acts on the first non-empty
                // link of LinkUrl, LinkFragment, LinkDownload and BlinkDownload. LinkDownloadOther
                // is tested in a separate if, so it can start alongside an earlier choice.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every card type's click is blocked while downloadRunning is above zero,
                        // so only one download runs at a time. The download callbacks in this class
                        // set downloadRunning to 1, and nothing in this adapter lowers it back.
                        if (Variables.downloadRunning > 0) {
                            // The toast is centred on screen and the click is otherwise ignored,
                            // so nothing is queued for later.
                            Toast toast = Toast.makeText(context, "Please wait. You are already downloading file.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Log.d("onclicn_ppp", String.valueOf(Variables.downloadRunning));

                        } else {
                            // Deletion starts inside the permission callback as an AsyncTask. The
                            // link checks below run in this same click and do not wait for it to
                            // finish.
                            if (elementList.isClear()) {
                                PermissionManager.onAskPermission((Activity) context, 0, new InterfaceCallback() {
                                    @Override
                                    public void onCallback() {
                                        new DelManager.DeleteCache(context, elementList).execute();
                                    }
                                });
                            }
                            // Every link getter must return a non-null string, because equals is
                            // called on its result. An empty string is what marks a link as
                            // absent.
                            if (!elementList.getLinkUrl().equals("")) {
                                // isAds is passed along with the URL, so the fragment decides
                                // about ads for this navigation.
                                fragmentCustom.initOpenUrl(elementList.getLinkUrl(), elementList.isAds());
                            } else if (!elementList.getLinkFragment().equals("")) {
                                fragmentCustom.getNameFragment(elementList.getLinkFragment(), elementList.isAds());
                            } else if (!elementList.getLinkDownload().equals("")) {
                                // A mode of 2 or 3 makes this branch do nothing. Because the
                                // branches form an else-if chain, BlinkDownload is not tried for
                                // that element either, even when it is set.
                                if ((elementList.getMode() != 3) && (elementList.getMode() != 2)) {
                                    PermissionManager.onAskPermission((Activity) context, 0, new InterfaceCallback() {
                                        @Override
                                        public void onCallback() {    // то вызываем стандартный загрузчик файлов со встроенным прогрессом

                                            // linkRunning is set to 1 before the second polling
                                            // thread starts. That thread loops only while
                                            // linkRunning is above zero, so without this line it
                                            // would exit at once and post the final reset, which
                                            // restores the button while the download is still
                                            // running.
                                            Variables.linkRunning = 1;
                                            Variables.downloadRunning = 1;  //для запрета на открытие нового окна загрузки во время текущей загрузки
                                            // The picture and both gallery arrows are hidden so
                                            // the status text and progress bar take their place
                                            // inside the card.
                                            viewHolder.imageView.setVisibility(View.GONE);
                                            viewHolder.floatleft.hide();
                                            viewHolder.floatright.hide();
                                            // The task starts before the status views change. It
                                            // is kept in a final local so the cancel button and
                                            // both reset blocks can ask it whether it was
                                            // cancelled.
                                            final AsyncTask asyncTask = new FileManager.DownloadFileAsync(context, elementList).execute(elementList.getLinkDownload());
                                            viewHolder.button.setVisibility(View.GONE);  // удаляем панель и показываем текст
                                            // The status text uses the description size from
                                            // Variables, read at the moment of the click.
                                            viewHolder.status.setTextSize(Variables.description_text_size);
                                            // The connect text stays until the first post sees
                                            // linkProgress at 1 or more.
                                            viewHolder.status.setText(R.string.connect);
                                            viewHolder.status.setVisibility(View.VISIBLE);
                                            //вызов многопоточности для отдельного личного прогресса

                                            new Thread(new Runnable() {
                                                public void run() {
                                                    // This loop polls linkProgress every 20 ms until it
                                                    // reaches 100 or the download ends (downloadRunning
                                                    // back at 0), which means up to about 50 posts a
                                                    // second to the handler. The posted block changes
                                                    // views only once downloadRunning is above zero and
                                                    // linkProgress is at least 1. Until then the status
                                                    // keeps the connect text set above.
                                                    while (Variables.linkProgress < 100 && Variables.downloadRunning > 0) {    // пока не станет равным сто

                                                        // Each pass posts a fresh Runnable, so the main
                                                        // thread may get many queued updates. Each one reads
                                                        // the shared values when it runs, not when it was
                                                        // posted.
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                if ((Variables.downloadRunning > 0) && (Variables.linkProgress >= 1)) {
                                                                    // canceler stays true from a cancel tap until a
                                                                    // reset block sets it back to false. Until then,
                                                                    // later posts in the same run show the canceling
                                                                    // text instead of the download text.
                                                                    if (Variables.canceler) {
                                                                        viewHolder.status.setText(R.string.canceling);
                                                                    } else {
                                                                        viewHolder.status.setText(R.string.downlod);
                                                                    }
                                                                    // The cast drops any fraction, so a progress value
                                                                    // of 57.9 would draw as 57.
                                                                    viewHolder.progressBarr.setProgress((int) Variables.linkProgress);
                                                                    viewHolder.button2.setText(R.string.cancel_btn);
                                                                    viewHolder.button2.setVisibility(View.VISIBLE);
                                                                    viewHolder.progressBarr.setVisibility(View.VISIBLE);
                                                                    // A new listener replaces the previous one on every
                                                                    // post. The button keeps only the latest, and all of
                                                                    // them hold the same task and holder.
                                                                    viewHolder.button2.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            try {
                                                                                // These are the cancel steps: canceler and
                                                                                // linkAborted are set to 1, the task is cancelled
                                                                                // with interruption, and closer is set to true.
                                                                                // Because of closer, the reset block later restores
                                                                                // the original button text instead of showing the
                                                                                // launch button. The progress bar goes indeterminate
                                                                                // until that reset.
                                                                                Variables.canceler = true;  //для перезаписи прерывания загрузке присваиваем 1;
                                                                                Variables.linkAborted = 1;
                                                                                // cancel(true) asks the task to stop and interrupts
                                                                                // its worker thread. The reset block later sees
                                                                                // isCancelled as true and restores the element's own
                                                                                // button text.
                                                                                asyncTask.cancel(true);
                                                                                Variables.closer = true;
                                                                                viewHolder.progressBarr.setProgress(0);
                                                                                viewHolder.progressBarr.setIndeterminate(true);
                                                                                viewHolder.status.setVisibility(View.GONE);
                                                                                viewHolder.status.setText("");
                                                                                // The toast is shown at once, before the task has
                                                                                // actually stopped. The reset follows only when
                                                                                // linkRunning drops.
                                                                                Toast toast = Toast.makeText(context, "Canceling.", Toast.LENGTH_SHORT);
                                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                toast.show();

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                                    Log.d("stop prg=", String.valueOf(Variables.linkRunning));
                                                                }
                                                            }
                                                        });


                                                        // The 20 ms pause sets the polling rate. An
                                                        // interrupt only prints its stack trace and the loop
                                                        // goes on.
                                                        try {
                                                            Thread.sleep(20);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // Reached only when the progress hit 100, not when
                                                    // downloadRunning dropped first. The posted block
                                                    // hides the cancel button and sets the bar to
                                                    // indeterminate with the unzip text until the reset
                                                    // thread restores the button.
                                                    if (Variables.linkProgress >= 100) {
                                                        handler.post(new Runnable() {
                                                            public void run() {

                                                                viewHolder.button2.setVisibility(View.GONE);
                                                                viewHolder.progressBarr.setProgress(0);
                                                                viewHolder.progressBarr.setIndeterminate(true);
                                                                viewHolder.status.setText(R.string.unzip);
                                                                Log.d("PPP=?", String.valueOf(Variables.linkProgress));
                                                            }
                                                        });

                                                        // The thread ends right after this pause, since
                                                        // nothing follows in run.
                                                        try {
                                                            Thread.sleep(20);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                }
                                            }).start();

                                            Log.d("prg<100?!", String.valueOf(Variables.linkRunning));
                                            // The second thread watches linkRunning only, not
                                            // downloadRunning. The button therefore comes back
                                            // only when the code that runs the download drops
                                            // linkRunning.
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    Log.d("prg<00000", String.valueOf(Variables.linkRunning));
                                                    // This thread waits for linkRunning to drop to zero
                                                    // or below, polling every 20 ms. Each pass posts a
                                                    // block that does nothing until linkRunning is at or
                                                    // below zero. The reset can therefore run twice,
                                                    // once from a late post and once from the block
                                                    // after the loop. Both copies set the same state, so
                                                    // running them twice gives the same result.
                                                    while (Variables.linkRunning > 0) {
                                                        Log.d("prg>00000", String.valueOf(Variables.linkRunning));
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                // Blocks posted while linkRunning is still above
                                                                // zero do nothing but log, so the reset waits for
                                                                // the first post that runs after the drop.
                                                                if (Variables.linkRunning <= 0) {
                                                                    Log.d("prg=00000", String.valueOf(Variables.linkRunning));
                                                                    viewHolder.status.setVisibility(View.GONE);
                                                                    viewHolder.status.setText("");
                                                                    viewHolder.progressBarr.setIndeterminate(false);
                                                                    viewHolder.progressBarr.setVisibility(View.GONE);
                                                                    // isCancelled is true after the cancel button called
                                                                    // cancel on this task. The cancel path, via either
                                                                    // test, restores the element's own button text.
                                                                    // Otherwise the button becomes a launch button.
                                                                    if (asyncTask.isCancelled() || Variables.closer) {
                                                                        viewHolder.button.setText(elementList.getTextButton());
                                                                    } else {
                                                                        viewHolder.button.setText(R.string.gts_launch);  // покажем кнопку и изменим текст
                                                                        // The launch listener replaces the card's download
                                                                        // listener on this button. After a finished
                                                                        // download, a tap opens the app named by the
                                                                        // gts_launcher string instead of downloading again.
                                                                        viewHolder.button.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View view) {
                                                                                try {
                                                                                    // Any exception from opening the app is logged with
                                                                                    // TAG and does not crash the click.
                                                                                    Helper.openApp(context, context.getString(R.string.gts_launcher));
                                                                                } catch (Exception e) {
                                                                                    Log.d(TAG, "Error open app: ", e);
                                                                                }
                                                                            }
                                                                        });
                                                                        // The blue round background marks the button as a
                                                                        // launch button. The cancel path keeps the
                                                                        // background the layout gave it.
                                                                        viewHolder.button.setBackgroundResource(R.drawable.button_round_blue);
                                                                    }
                                                                    // canceler goes back to false here so the next
                                                                    // download starts by showing the download text, not
                                                                    // the canceling text.
                                                                    Variables.canceler = false;
                                                                    viewHolder.button2.setVisibility(View.GONE);
                                                                    // The download button comes back and the cancel
                                                                    // button goes, so the card returns to one visible
                                                                    // action.
                                                                    viewHolder.button.setVisibility(View.VISIBLE);

                                                                    // linkAborted is set back to 0 after a finished or
                                                                    // cancelled run, so its value from a cancel does
                                                                    // not carry over to the next download.
                                                                    Variables.linkAborted = 0;
                                                                }
                                                                Log.d("prg>1000", String.valueOf(Variables.linkRunning));
                                                            }
                                                        });


                                                        // The reset thread polls at the same 20 ms rate as
                                                        // the progress thread.
                                                        try {
                                                            Thread.sleep(20);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }


                                                        Log.d("na vihod prg=00000", String.valueOf(Variables.linkRunning));
                                                    }
                                                    // This is the final reset after linkRunning has
                                                    // dropped, posted once more in case no post from
                                                    // inside the loop saw the dropped value.
                                                    if (Variables.linkRunning < 1) {
                                                        // This copy of the reset matches the in-loop one
                                                        // step for step, so any change to one must be made
                                                        // to the other.
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                Log.d("prg=0000000", String.valueOf(Variables.linkRunning));
                                                                viewHolder.status.setVisibility(View.GONE);
                                                                viewHolder.status.setText("");
                                                                viewHolder.progressBarr.setIndeterminate(false);
                                                                viewHolder.progressBarr.setVisibility(View.GONE);
                                                                // The same test as in the loop: a cancelled task, or
                                                                // closer being set, brings back the element's
                                                                // original text.
                                                                if (asyncTask.isCancelled() || Variables.closer) {
                                                                    viewHolder.button.setText(elementList.getTextButton());
                                                                } else {
                                                                    viewHolder.button.setText(R.string.gts_launch);  // покажем кнопку и изменим текст
                                                                    viewHolder.button.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            try {
                                                                                Helper.openApp(context, context.getString(R.string.gts_launcher));
                                                                            } catch (Exception e) {
                                                                                Log.d(TAG, "Error open app: ", e);
                                                                            }
                                                                        }
                                                                    });
                                                                    viewHolder.button.setBackgroundResource(R.drawable.button_round_blue);
                                                                }
                                                                // Clearing canceler and setting linkAborted back to
                                                                // 0 here also covers the case where no in-loop post
                                                                // saw the drop.
                                                                Variables.canceler = false;
                                                                viewHolder.button2.setVisibility(View.GONE);
                                                                viewHolder.button.setVisibility(View.VISIBLE);

                                                                Variables.linkAborted = 0;
                                                            }
                                                        });
                                                    }
                                                }
                                            }).start();
                                        }
                                    });
                                }
                            } else if (!elementList.getBlinkDownload().equals("")) {

                                // This is the same flow as the LinkDownload branch, using
                                // imgRunning and imgProgress instead of linkRunning and
                                // linkProgress. After the loop, the status shows the inst string
                                // instead of unzip. Cancelling sets imgAborted.
                                PermissionManager.onAskPermission((Activity) context, 0, new InterfaceCallback() {
                                    @Override
                                    public void onCallback() {    // то вызываем стандартный загрузчик файлов со встроенным прогрессом
                                        // imgRunning is raised before the threads start. Otherwise
                                        // the reset thread would see zero at once and bring the
                                        // button back during the download.
                                        Variables.imgRunning = 1;
                                        Variables.downloadRunning = 1;  //для запрета на открытие нового окна загрузки во время текущей загрузки
                                        viewHolder.imageView.setVisibility(View.GONE);
                                        viewHolder.floatleft.hide();
                                        viewHolder.floatright.hide();
                                        // FileManagerIMG runs this download, fed with the
                                        // BlinkDownload link. The task is kept final for the
                                        // cancel button and the reset blocks.
                                        final AsyncTask asyncTask = new FileManagerIMG.DownloadFileAsync(context, elementList).execute(elementList.getBlinkDownload());
                                        viewHolder.button.setVisibility(View.GONE);  // удаляем панель и показываем текст
                                        viewHolder.status.setTextSize(Variables.description_text_size);
                                        viewHolder.status.setText(R.string.connect);
                                        viewHolder.status.setVisibility(View.VISIBLE);
                                        //вызов многопоточности для отдельного личного прогресса
                                        new Thread(new Runnable() {

                                            public void run() {
                                                // The polling stops when imgProgress reaches 100 or the
                                                // download ends, and the updates are posted every 20 ms.
                                                while (Variables.imgProgress < 100 && Variables.downloadRunning > 0) {    // пока не станет равным сто
                                                    // Each post reads imgProgress and canceler when it
                                                    // runs on the main thread, so its display reflects
                                                    // the latest shared values.
                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            if ((Variables.downloadRunning > 0) && (Variables.imgProgress >= 1)) {
                                                                if (Variables.canceler) {
                                                                    viewHolder.status.setText(R.string.canceling);
                                                                } else {
                                                                    viewHolder.status.setText(R.string.downlod);
                                                                }
                                                                // The cast drops any fraction of imgProgress before
                                                                // it goes to the bar.
                                                                viewHolder.progressBarr.setProgress((int) Variables.imgProgress);
                                                                viewHolder.button2.setText(R.string.cancel_btn);
                                                                viewHolder.button2.setVisibility(View.VISIBLE);
                                                                viewHolder.progressBarr.setVisibility(View.VISIBLE);
                                                                // As in the first flow, the cancel listener is
                                                                // installed again on every post and keeps the same
                                                                // task.
                                                                viewHolder.button2.setOnClickListener(new View.OnClickListener() {
                                                                                                          @Override
                                                                                                          public void onClick(View view) {
                                                                                                              try {
                                                                                                                  Variables.canceler = true;  //для перезаписи прерывания загрузке присваиваем 1;
                                                                                                                  // imgAborted is raised next to canceler, and the
                                                                                                                  // reset block sets it back to 0, so an abort mark
                                                                                                                  // never carries over to the next download.
                                                                                                                  Variables.imgAborted = 1;
                                                                                                                  asyncTask.cancel(true);
                                                                                                                  Variables.closer = true;
                                                                                                                  viewHolder.progressBarr.setProgress(0);
                                                                                                                  viewHolder.progressBarr.setIndeterminate(true);
                                                                                                                  viewHolder.status.setVisibility(View.GONE);
                                                                                                                  viewHolder.status.setText("");
                                                                                                                  Toast toast = Toast.makeText(context, "Canceling.", Toast.LENGTH_SHORT);
                                                                                                                  toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                                                  toast.show();

                                                                                                              } catch (
                                                                                                                      Exception e) {
                                                                                                                  e.printStackTrace();
                                                                                                              }
                                                                                                          }
                                                                                                      }
                                                                );
                                                                Log.d("stop prg=", String.valueOf(Variables.imgRunning));
                                                            }
                                                        }
                                                    });
                                                    try {
                                                        Thread.sleep(20);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // Only a progress of 100 or more leads here. The
                                                // block hides the cancel button and shows the inst
                                                // text with an indeterminate bar.
                                                if (Variables.imgProgress >= 100) {
                                                    handler.post(new Runnable() {
                                                        public void run() {

                                                            viewHolder.button2.setVisibility(View.GONE);
                                                            viewHolder.progressBarr.setProgress(0);

                                                            viewHolder.progressBarr.setIndeterminate(true);
                                                            viewHolder.status.setText(R.string.inst);
                                                            Log.d("PPP=?", String.valueOf(Variables.imgProgress));
                                                        }
                                                    });
                                                    try {
                                                        Thread.sleep(20);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).start();
                                        Log.d("prg<1?!", String.valueOf(Variables.imgRunning));
                                        // This thread ends only when imgRunning drops to zero or
                                        // below. It then restores the card the same way as the
                                        // first flow.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                Log.d("prg<000", String.valueOf(Variables.imgRunning));
                                                // This waits for imgRunning to drop to zero or
                                                // below, and then the button state is restored the
                                                // same way as in the LinkDownload branch.
                                                while (Variables.imgRunning > 0) {
                                                    Log.d("prg>000", String.valueOf(Variables.imgRunning));
                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            // Posts made while imgRunning is still above zero
                                                            // only log, so the reset runs in the first post
                                                            // after the drop.
                                                            if (Variables.imgRunning <= 0) {
                                                                Log.d("prg=000", String.valueOf(Variables.imgRunning));
                                                                viewHolder.status.setVisibility(View.GONE);
                                                                viewHolder.status.setText("");
                                                                viewHolder.progressBarr.setIndeterminate(false);
                                                                viewHolder.progressBarr.setVisibility(View.GONE);
                                                                // A cancelled task or the closer flag brings back
                                                                // the element's text. Otherwise the launch listener
                                                                // and the blue background are installed.
                                                                if (asyncTask.isCancelled() || Variables.closer) {
                                                                    viewHolder.button.setText(elementList.getTextButton());
                                                                } else {
                                                                    viewHolder.button.setText(R.string.gts_launch);  // покажем кнопку и изменим текст
                                                                    viewHolder.button.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            try {
                                                                                Helper.openApp(context, context.getString(R.string.gts_launcher));
                                                                            } catch (Exception e) {
                                                                                Log.d(TAG, "Error open app: ", e);
                                                                            }
                                                                        }
                                                                    });
                                                                    viewHolder.button.setBackgroundResource(R.drawable.button_round_blue);

                                                                }
                                                                Variables.canceler = false;
                                                                viewHolder.button2.setVisibility(View.GONE);
                                                                viewHolder.button.setVisibility(View.VISIBLE);
                                                                // imgAborted goes back to 0 after any finished or
                                                                // cancelled image download.
                                                                Variables.imgAborted = 0;
                                                            }
                                                            Log.d("prg>1000", String.valueOf(Variables.imgRunning));
                                                        }
                                                    });
                                                    try {
                                                        Thread.sleep(20);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    Log.d("na vihod prg=000", String.valueOf(Variables.imgRunning));

                                                }
                                                // The final reset is posted once more after the
                                                // loop, in case no in-loop post ran after imgRunning
                                                // dropped.
                                                if (Variables.imgRunning < 1) {
                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            Log.d("prg=00", String.valueOf(Variables.imgRunning));
                                                            viewHolder.status.setVisibility(View.GONE);
                                                            viewHolder.status.setText("");
                                                            viewHolder.progressBarr.setIndeterminate(false);
                                                            viewHolder.progressBarr.setVisibility(View.GONE);
                                                            // Same choice between the original text and the
                                                            // launch button as in the loop, so both copies must
                                                            // stay in step.
                                                            if (asyncTask.isCancelled() || Variables.closer) {
                                                                viewHolder.button.setText(elementList.getTextButton());
                                                            } else {
                                                                viewHolder.button.setText(R.string.gts_launch);  // покажем кнопку и изменим текст
                                                                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        try {
                                                                            Helper.openApp(context, context.getString(R.string.gts_launcher));
                                                                        } catch (Exception e) {
                                                                            Log.d(TAG, "Error open app: ", e);
                                                                        }
                                                                    }
                                                                });
                                                                viewHolder.button.setBackgroundResource(R.drawable.button_round_blue);
                                                            }
                                                            Variables.canceler = false;
                                                            viewHolder.button2.setVisibility(View.GONE);
                                                            viewHolder.button.setVisibility(View.VISIBLE);

                                                            Variables.imgAborted = 0;
                                                        }
                                                    });

                                                }
                                            }
                                        }).start();
                                    }
                                });
                            }
                            // This if has no braces, so its body is the single onAskPermission
                            // call. It sits outside the else-if chain, so a card with both LinkUrl
                            // and LinkDownloadOther opens the URL and also starts this download.
                            if (!elementList.getLinkDownloadOther().equals(""))
                                PermissionManager.onAskPermission((Activity) context, 0, new InterfaceCallback() {
                                    @Override
                                    public void onCallback() {
                                        // otherRunning and downloadRunning are set before the
                                        // threads start, for the same reason as linkRunning above.
                                        // Unlike the other two downloads, the gallery arrows stay
                                        // visible here.
                                        Variables.otherRunning = 1;
                                        Variables.downloadRunning = 1;
                                        viewHolder.imageView.setVisibility(View.GONE);
                                        // FileManagerOther runs this download. The task is kept
                                        // final for the cancel button.
                                        final AsyncTask asyncTask = new FileManagerOther.DownloadFileAsync(context, elementList).execute(elementList.getLinkDownloadOther());
                                        viewHolder.button.setVisibility(View.GONE);  // удаляем панель и показываем текст
                                        viewHolder.status.setTextSize(Variables.description_text_size);
                                        // The connect text stays until otherProgress reaches 1 or
                                        // more while downloadRunning is above zero.
                                        viewHolder.status.setText(R.string.connect);
                                        viewHolder.status.setVisibility(View.VISIBLE);
                                        //вызов многопоточности для отдельного личного прогресса

                                        new Thread(new Runnable() {
                                            public void run() {
                                                // This flow polls every 200 ms and stops at 99
                                                // instead of 100, or when the download ends.
                                                // Cancelling here does not hide the status text.
                                                while (Variables.otherProgress < 99 && Variables.downloadRunning > 0) {
                                                    // Posts arrive about five times a second, because
                                                    // this loop sleeps 200 ms per pass.
                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            if ((Variables.downloadRunning > 0) && (Variables.otherProgress >= 1)) {
                                                                if (Variables.canceler) {
                                                                    viewHolder.status.setText(R.string.canceling);
                                                                } else {
                                                                    viewHolder.status.setText(R.string.downlod);
                                                                }
                                                                // The bar shows otherProgress with any fraction
                                                                // dropped. The loop stops polling at 99, so the bar
                                                                // is not updated past that point.
                                                                viewHolder.progressBarr.setProgress((int) Variables.otherProgress);
                                                                viewHolder.button2.setText(R.string.cancel_btn);
                                                                viewHolder.button2.setVisibility(View.VISIBLE);
                                                                viewHolder.progressBarr.setVisibility(View.VISIBLE);
                                                                // The cancel listener is installed again on each
                                                                // post and keeps the same task.
                                                                viewHolder.button2.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        try {

                                                                            Variables.canceler = true;  //для перезаписи прерывания загрузке присваиваем 1;
                                                                            // otherAborted is raised here and set back to 0 in
                                                                            // both reset blocks, so it marks only the current
                                                                            // run.
                                                                            Variables.otherAborted = 1;
                                                                            asyncTask.cancel(true);
                                                                            Variables.closer = true;
                                                                            viewHolder.progressBarr.setProgress(0);
                                                                            // The bar turns indeterminate at once, while the
                                                                            // status keeps its last text until the reset hides
                                                                            // it.
                                                                            viewHolder.progressBarr.setIndeterminate(true);

                                                                            Toast toast = Toast.makeText(context, "Canceling.", Toast.LENGTH_SHORT);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();

                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                                Log.d("stop prg=", String.valueOf(Variables.linkRunning));
                                                            }
                                                        }
                                                    });
                                                    try {
                                                        // 200 ms between passes, against 20 ms in the other
                                                        // two flows.
                                                        Thread.sleep(200);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                Log.d("PRGGO=", String.valueOf(Variables.otherProgress));
                                                // At 99 or above, the cancel button is hidden and
                                                // the bar turns indeterminate with the unzip text
                                                // until otherRunning drops.
                                                if (Variables.otherProgress >= 99) {
                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            Log.d("PRGGO=", String.valueOf(Variables.otherProgress));
                                                            viewHolder.button2.setVisibility(View.GONE);
                                                            viewHolder.progressBarr.setProgress(0);
                                                            viewHolder.progressBarr.setIndeterminate(true);
                                                            viewHolder.status.setText(R.string.unzip);
                                                            Log.d("PPP=?", String.valueOf(Variables.otherProgress));
                                                        }
                                                    });
                                                    try {
                                                        Thread.sleep(200);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        }).start();
                                        Log.d("prg<100?!", String.valueOf(Variables.otherRunning));
                                        // Waits for otherRunning to reach zero or below, polling
                                        // every 200 ms, then restores the card.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                Log.d("prg<00000", String.valueOf(Variables.otherRunning));
                                                while (Variables.otherRunning > 0) {
                                                    Log.d("prg>00000", String.valueOf(Variables.otherRunning));
                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            // Unlike the other two resets, this one always puts
                                                            // back the element's own button text and never
                                                            // installs a launch listener, whether or not the
                                                            // task was cancelled.
                                                            if (Variables.otherRunning <= 0) {
                                                                Log.d("prg=00000", String.valueOf(Variables.otherRunning));
                                                                viewHolder.status.setVisibility(View.GONE);
                                                                viewHolder.status.setText("");
                                                                viewHolder.progressBarr.setIndeterminate(false);
                                                                viewHolder.progressBarr.setVisibility(View.GONE);

                                                                viewHolder.button.setText(elementList.getTextButton());  // покажем кнопку и изменим текст
                                                                viewHolder.button2.setVisibility(View.GONE);
                                                                viewHolder.button.setVisibility(View.VISIBLE);

                                                                // otherAborted and canceler are cleared together, so
                                                                // the next download starts from the download text.
                                                                Variables.otherAborted = 0;
                                                                Variables.canceler = false;
                                                            }
                                                            Log.d("prg>1000", String.valueOf(Variables.otherRunning));
                                                        }
                                                    });
                                                    try {
                                                        Thread.sleep(200);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    Log.d("na vihod prg=00000", String.valueOf(Variables.otherRunning));

                                                }
                                                // The final reset runs once more after the loop,
                                                // with the same steps as the in-loop block.
                                                if (Variables.otherRunning < 1) {
                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            Log.d("prg=0000000", String.valueOf(Variables.otherRunning));
                                                            viewHolder.status.setVisibility(View.GONE);
                                                            viewHolder.status.setText("");
                                                            viewHolder.progressBarr.setIndeterminate(false);
                                                            viewHolder.progressBarr.setVisibility(View.GONE);
                                                            viewHolder.button.setText(elementList.getTextButton());  // покажем кнопку и изменим текст
                                                            viewHolder.button2.setVisibility(View.GONE);
                                                            viewHolder.button.setVisibility(View.VISIBLE);
                                                            Variables.otherAborted = 0;
                                                            Variables.canceler = false;
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    }
                                });
                        }
                    }
                };  // конец клика

                // Title, description and button are shown only when their text is non-empty, and
                // hidden otherwise, as a recycled holder may still show another card's.
                if (!elementList.getTextTitle().equals("")) {
                    viewHolder.title.setText(elementList.getTextTitle());
                    viewHolder.title.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.title.setVisibility(View.GONE);
                }
                if (!elementList.getTextDescription().equals("")) {
                    // Only the description goes through Helper.onVerificationString before
                    // display. The title and the button text are shown as stored.
                    viewHolder.description.setText(Helper.onVerificationString(elementList.getTextDescription()));
                    viewHolder.description.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.description.setVisibility(View.GONE);
                }
                if (!elementList.getTextButton().equals("")) {
                    viewHolder.button.setText(elementList.getTextButton());
                    // The same listener goes on the button here and, for all list types but
                    // CARD_THREE, on the card body below, so both start the same action.
                    viewHolder.button.setOnClickListener(clickListener);
                    viewHolder.button.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.button.setVisibility(View.GONE);
                }

                // A screens array whose printed form has no "http" skips the whole gallery and
                // hides its picture and arrows. Arrays.toString gives "null" for a null array, so a
                // null array also lands here and is skipped.
                if (Arrays.toString(elementList.getLinkScreens()).contains("http")) {
                    // The value subtracted from the two-thirds point depends on whether the screen
                    // count is even or odd.
                    int j = 0;
                    // An even count subtracts 2 and an odd count subtracts 1 from the rounded
                    // two-thirds index. With 6 screens, round(6 / 1.5) = 4, minus 2 gives 2. With
                    // 5 screens, round(3.33) = 3, minus 1 gives 2. With 7 screens, round(4.67) =
                    // 5, minus 1 gives 4.
                    if (elementList.getLinkScreens().length % 2 == 0) {
                        j = 2;
                    } else {
                        j = 1;
                    }
                    // The last valid index, for example 5 for six screens. The arrow handlers
                    // never move pos past it.
                    viewHolder.maxindex = (elementList.getLinkScreens().length - 1);
                    viewHolder.pos = ((int) Math.round((double) elementList.getLinkScreens().length / 1.5)) - j;
                    // Negative starts are clamped. Two screens give round(1.33) = 1, minus 2 = -1,
                    // so pos becomes 0. One screen gives round(0.67) = 1, minus 1 = 0.
                    if (viewHolder.pos < 0)
                        viewHolder.pos = 0;
                    Log.d(TAG, "Screens.length " + elementList.getLinkScreens().length + " FLOOR " + viewHolder.pos + " 2");
                    // The left arrow appears when stepping off index 0. The step forward happens
                    // only below maxindex, and this arrow hides itself on reaching maxindex. Each
                    // step loads the new screen into the same imageView with a fresh spinner
                    // listener.
                    viewHolder.floatright.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (viewHolder.pos == 0) {
                                viewHolder.floatleft.show();
                            }
                            if (viewHolder.pos < viewHolder.maxindex) {
                                viewHolder.pos++;
                                ImageLoader.getInstance().displayImage(elementList.getLinkScreens()[viewHolder.pos], viewHolder.imageView, getSimpleImageLoadingListener(viewHolder.progressBar));
                            }
                            if (viewHolder.pos == viewHolder.maxindex) {
                                viewHolder.floatright.hide();
                            }

                        }
                    });

                    // This mirrors the right arrow. The right arrow reappears when stepping back
                    // from maxindex, the step back happens only above 0, and this arrow hides
                    // itself on reaching index 0.
                    viewHolder.floatleft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (viewHolder.pos == viewHolder.maxindex) {
                                viewHolder.floatright.show();
                            }
                            if (viewHolder.pos > 0) {
                                viewHolder.pos--;
                                ImageLoader.getInstance().displayImage(elementList.getLinkScreens()[viewHolder.pos], viewHolder.imageView, getSimpleImageLoadingListener(viewHolder.progressBar));

                            }
                            if (viewHolder.pos == 0) {
                                viewHolder.floatleft.hide();
                            }

                        }
                    });

                    // One screen (maxindex 0) shows no arrow from here. Two screens show only the
                    // right arrow, matching the start index of 0. Three or more show both arrows,
                    // since the start index is then always above 0, for example 1 for three or
                    // four screens.
                    if (viewHolder.maxindex < 2) {
                        if (viewHolder.maxindex == 0) {
                            Log.d(TAG, "maxindex==0");
                        } else {
                            viewHolder.floatright.show();
                        }
                    } else {
                        viewHolder.floatleft.show();
                        viewHolder.floatright.show();
                    }
                    // The starting screen is loaded at pos, and the picture is made visible in
                    // case an earlier download or an empty gallery had hidden it.
                    ImageLoader.getInstance().displayImage(elementList.getLinkScreens()[viewHolder.pos], viewHolder.imageView, getSimpleImageLoadingListener(viewHolder.progressBar));
                    viewHolder.imageView.setVisibility(View.VISIBLE);

                    Log.d(TAG, "centr Position " + viewHolder.pos + " FLOAT " + Arrays.toString(elementList.getLinkScreens()));


                } else {
                    // With no http link among the screens, the picture and both arrows are hidden
                    // so a recycled holder shows no old gallery.
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.floatleft.hide();
                    viewHolder.floatright.hide();
                }


                // This runs after the gallery code, so a non-empty preview sends a second
                // displayImage request to the same imageView. It also makes the picture visible
                // even when the gallery branch had hidden it.
                if (!elementList.getLinkPreviewImage().equals("")) {
                    ImageLoader.getInstance().displayImage(elementList.getLinkPreviewImage(), viewHolder.imageView, getSimpleImageLoadingListener(viewHolder.progressBar));
                    viewHolder.imageView.setVisibility(View.VISIBLE);

                }
                // Only CARD_THREE leaves its card body without a listener. On that type, only the
                // button reacts.
                if (holder.getItemViewType() != CARD_THREE) {
                    viewHolder.cardView.setOnClickListener(clickListener);
                } else {

                    Log.d(TAG, "Type 3");
                }
                break;
            // A menu card only navigates. Its click passes the fragment link and ads flag to the
            // fragment, under the same download gate as the list cards.
            case CARD_MENU:
                ElementMenu elementMenu = (ElementMenu) values.get(position);
                final ViewHolderMenuCard viewHolderMenuCard = (ViewHolderMenuCard) holder;

                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Variables.downloadRunning > 0) {
                            Toast toast = Toast.makeText(context, "Please wait. You are already downloading file.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Log.d("onclicn_ppp", String.valueOf(Variables.downloadRunning));

                        } else {
                            if (!elementMenu.getLinkFragment().equals("")) {
                                fragmentCustom.getNameFragment(elementMenu.getLinkFragment(), elementMenu.isAds());
                            }
                        }
                    }
                };
                // The title size comes from Variables.title_text_size at each bind, because
                // ViewHolderMenuCard sets no sizes when it is created.
                if (!elementMenu.getTextTitle().equals("")) {
                    viewHolderMenuCard.title.setTextSize(Variables.title_text_size);
                    viewHolderMenuCard.title.setText(elementMenu.getTextTitle());
                    viewHolderMenuCard.title.setVisibility(View.VISIBLE);
                }


                // The image loads through Universal Image Loader with the holder's spinner, and
                // only when the preview link is non-empty.
                if (!elementMenu.getLinkPreviewImage().equals("")) {
                    ImageLoader.getInstance().displayImage(elementMenu.getLinkPreviewImage(), viewHolderMenuCard.imageView, getSimpleImageLoadingListener(viewHolderMenuCard.progressBar));
                    viewHolderMenuCard.imageView.setVisibility(View.VISIBLE);
                }

                viewHolderMenuCard.cardView.setOnClickListener(clickListener);
                break;
            case CARD_OFFER:
                final OfferItem offerItem = (OfferItem) values.get(position);
                final ViewHolderOffer viewHolderOffer = (ViewHolderOffer) holder;
                // The thumbnail loads with no listener, so this card shows no loading spinner.
                ImageLoader.getInstance().displayImage(offerItem.getThumbUrl(), viewHolderOffer.imageViewThumbl);
                viewHolderOffer.textViewTitle.setText(offerItem.getName());
                // The filled stars show the offer's rating.
                viewHolderOffer.ratingBar.setRating(offerItem.getRating());
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Variables.downloadRunning > 0) {
                            Toast toast = Toast.makeText(context, "Please wait. You are allready downloading file.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Log.d("onclicn_ppp", String.valueOf(Variables.downloadRunning));
                        } else {
                            // The package name is everything after the last '=' of the download
                            // URL. A URL ending in details?id=com.example.app gives
                            // com.example.app. A URL with no '=' gives the whole URL, since
                            // lastIndexOf returns -1 and substring starts at 0.
                            String pack = offerItem.getDownloadUrl().substring(offerItem.getDownloadUrl().lastIndexOf('=') + 1);
                            // Store links first try a market: URI. If no activity handles it,
                            // ActivityNotFoundException leads to the same page as an http link.
                            if (offerItem.getDownloadUrl().contains("play.google.com")) {
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
                                } catch (ActivityNotFoundException anfe) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pack)));
                                }
                            } else {
                                // Other links go through Helper.onVerificationUrl before being
                                // opened with ACTION_VIEW.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.onVerificationUrl(offerItem.getDownloadUrl()))));
                            }
                        }
                    }
                };
                // The card body and its button share one listener, so both open the same link.
                viewHolderOffer.cardView.setOnClickListener(clickListener);
                viewHolderOffer.button.setOnClickListener(clickListener);
                break;

            case CARD_MENU_S:
                // Despite its similar name, ElementMenu_S is bound differently from ElementMenu:
                // it has a rounded Picasso image and stores the opened menu title.
                ElementMenu_S elementMenu1 = (ElementMenu_S) values.get(position);
                final ViewHolderMenuCard1 viewHolderMenuCard1 = (ViewHolderMenuCard1) holder;

                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Variables.downloadRunning > 0) {
                            Toast toast = Toast.makeText(context, "Please wait. You are already downloading file.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Log.d("onclicn_ppp", String.valueOf(Variables.downloadRunning));

                        } else {
                            if (!elementMenu1.getLinkFragment().equals("")) {
                                // Variables.openedMenuTitle is set to the menu title before
                                // getNameFragment is called.
                                Variables.openedMenuTitle = elementMenu1.getTextTitle();
                                fragmentCustom.getNameFragment(elementMenu1.getLinkFragment(), elementMenu1.isAds());

                            }
                        }
                    }
                };
                // The title size is set again at bind from title_menu_text_size, the same value
                // the holder's constructor used.
                if (!elementMenu1.getTextTitle().equals("")) {
                    viewHolderMenuCard1.title.setText(elementMenu1.getTextTitle());

                    viewHolderMenuCard1.title.setTextSize(Variables.title_menu_text_size);
                    viewHolderMenuCard1.title.setVisibility(View.VISIBLE);
                }


                if (!elementMenu1.getLinkPreviewImage().equals("")) {

                    // The transformation draws a 3 dp black border and rounds the corners with a
                    // 30 dp radius, with oval turned off.
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.BLACK)
                            .borderWidthDp(3)
                            .cornerRadiusDp(30)
                            .oval(false)
                            .build();
                    // NO_CACHE makes Picasso skip its memory-cache lookup for this image. The
                    // picture is resized to Variables.width_pic by height_pic and centre-cropped
                    // before the rounded transformation, so those two sizes must be set before
                    // binding.
                    Picasso.with(context)
                            .load(elementMenu1.getLinkPreviewImage())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .priority(Picasso.Priority.HIGH)
                            .resize(Variables.width_pic, Variables.height_pic)
                            .centerCrop()
                            .transform(transformation)
                            .into(viewHolderMenuCard1.imageView2);

                    viewHolderMenuCard1.imageView2.setVisibility(View.VISIBLE);
                }

                viewHolderMenuCard1.cardView.setOnClickListener(clickListener);

                break;
            // A native ad card builds its ad only once per holder.
            case CARD_NATIVE:
                ElementNative elementNative = (ElementNative) values.get(position);
                final ViewHolderNative viewHolderNative = (ViewHolderNative) holder;
                // The ad view is added only while the container has no children. A recycled holder
                // keeps its first ad instead of stacking another, and a rebind with a different
                // element does not replace it.
                if (viewHolderNative.linearLayout.getChildCount() == 0) {
                    AdsNative an;
                    // The element's own ad ID and height are used only when the ID is non-empty
                    // and the height is non-zero. Otherwise AdsNative is built with the context
                    // alone.
                    if ((!elementNative.getNativeID().equals("")) && (elementNative.getNativeHeight() != 0)) {
                        an = new AdsNative(context, elementNative.getNativeID(), elementNative.getNativeHeight());
                    } else {
                        an = new AdsNative(context);
                    }
                    viewHolderNative.linearLayout.addView(an.getNativeAdView());
                    //code for grid RecyclerView
                    if (fragmentCustom.getColumnLayoutNumber() > 1) {
                        ((StaggeredGridLayoutManager.LayoutParams) viewHolderNative.itemView.getLayoutParams()).setFullSpan(true);
                    }
                }
                break;
            // The banner card hands its adView to the fragment interface on every bind.
            case CARD_BANNER:
                ElementBanner elementBanner = (ElementBanner) values.get(position);
                final ViewHolderBanner viewHolderBanner = (ViewHolderBanner) holder;
                try {
                    // Any exception here, including one from a missing interface, is logged with
                    // the tag initBannerAds_element, and the card stays bound without an ad.
                    fragmentCustom.mFragmentInterface.onShowRectangleBanner(true, viewHolderBanner.adView);
                } catch (Exception e) {
                    Log.d(TAG, "initBannerAds_element", e);
                }

                break;
        }


    }

    /**
     * Note the parameter order: height comes before width. Scales each axis on its own, so the
     * aspect ratio can change. A 200 by 100 bitmap asked for width 100 and height 100 gets a width
     * factor of 0.5 and a height factor of 1.0.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The bitmap is built with filtering off, using the matrix over the full source area.
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }


    //The method tries to decode the image from the given path. If that fails, it opens a connection to it, recreates the file and decodes it again
    private Bitmap getBitmap(String url) {
        // The string is first treated as a local file path. Only when decoding that file gives
        // null does the method try it as a URL.
        File f = new File(url);
        Bitmap b = decodeFile(f);

        if (b != null)
            return b;
        try {
            // A plain path is not a valid URL, so new URL throws here. The Throwable catch below
            // turns that into a null result.
            URL imageUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
            // Both the connect and read timeouts are 30 seconds, and redirects are followed for
            // this connection.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.getInputStream();

            new FileOutputStream(f).close();
            urlConnection.disconnect();

            b = decodeFile(f);
            return b;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

    }

    //Decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f) {
        // Reads the file twice: once for its size only, then again to decode at a reduced sample
        // size.
        try {

            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // returns no bitmap.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            //Подбор коэффициента масштабирования
            int scale = 1;
            // The scale search stops before either side would fall below 70 pixels.
            final int REQUIRED_SIZE = 70;

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // The size is halved while both halves stay at 70 or more. For a 1000 by 600 image:
            // 500x300 gives scale 2, 250x150 gives 4, 125x75 gives 8, then 62 is under 70, so
            // scale ends at 8. An image under 140 on either side keeps scale 1.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Декодирование с уменьшением
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The power-of-two scale goes into inSampleSize, so a scale of 8 decodes about one
            // pixel in eight along each side.
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (IOException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return values.size();//количество объектов
    }

    @Override
    public int getItemViewType(int position) {
        // The element's layout type is used as the view type directly, so onCreateViewHolder and
        // onBindViewHolder see the same code for this position.
        return values.get(position).getLayoutType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The returned listener shows the given spinner when loading starts and hides it on failure,
     * completion or cancellation. A null spinner is allowed and then nothing is toggled.
     */
    private SimpleImageLoadingListener getSimpleImageLoadingListener(ProgressBar progressBar) {

        simpleImageLoadingListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        return simpleImageLoadingListener;
    }

    // наш класс интернфейс для вью
    private class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The holder for the six list layouts. Text sizes are read from Variables when it is
         * created, so a recycled holder keeps the sizes from that moment, except the status text,
         * whose size is set on each download click.
         */
        private TextView title;
        private TextView description;
        private FloatingActionButton floatleft;
        private FloatingActionButton floatright;
        private Button button;
        /**
         * button2 is the cancel button, shown only while a download's progress is being polled.
         */
        private Button button2;
        private Button button3;
        /**
         * Shows the connect, download, canceling, unzip or inst texts during a download, and is
         * hidden by the reset blocks.
         */
        private TextView status;
        private ImageView imageView;
        /**
         * progressBar is the spinner for picture loading. progressBarr below is the download
         * progress bar that the polling threads update.
         */
        private ProgressBar progressBar;
        ProgressBar progressBarr;
        private CardView cardView;
        private int maxindex = 0;     //Максимальный индекс скринов в массиве url скринов
        /**
         * pos is the index of the screen this card shows. The arrow handlers read and change it,
         * and it stays between 0 and maxindex.
         */
        private int pos;

        /**
         * Every layout given to this holder must contain textViewTitle, textViewDescription,
         * buttonView, buttonView2 and buttonView3, since their text sizes are set here at once.
         */
        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textViewTitle);
            title.setTextSize(Variables.title_text_size);
            description = itemView.findViewById(R.id.textViewDescription);
            description.setTextSize(Variables.description_text_size);
            floatleft = itemView.findViewById(R.id.fabBack);
            floatright = itemView.findViewById(R.id.fabNext);
            button = itemView.findViewById(R.id.buttonView);
            button.setTextSize(Variables.description_text_size);
            button2 = itemView.findViewById(R.id.buttonView2);
            button2.setTextSize(Variables.description_text_size);
            button3 = itemView.findViewById(R.id.buttonView3);
            button3.setTextSize(Variables.description_text_size);
            status = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageViewItem);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressBarr = itemView.findViewById(R.id.progressBar2);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    // класс для карт типа меню
    private class ViewHolderMenuCard extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView imageView;
        private ProgressBar progressBar;
        private CardView cardView;

        /**
         * Shared by the CARD_MENU and CARD_MENU_FREE layouts. It sets no text size, so the menu
         * case sets it at bind time.
         */
        ViewHolderMenuCard(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textViewTitle);
            imageView = itemView.findViewById(R.id.imageViewItem);
            progressBar = itemView.findViewById(R.id.progressBar);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    // класс для карт типа меню
    private class ViewHolderMenuCard1 extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView imageView2;
        private ProgressBar progressBar;
        private CardView cardView;

        /**
         * The title size is set here and again at bind. The image id imageViewI differs from the
         * imageViewItem id read by the other holders.
         */
        ViewHolderMenuCard1(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textViewTitle);
            title.setTextSize(Variables.title_menu_text_size);
            imageView2 = itemView.findViewById(R.id.imageViewI);
            progressBar = itemView.findViewById(R.id.progressBar);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    // наш класс интернфейс для вью
    private static class ViewHolderOffer extends RecyclerView.ViewHolder {
        private TextView textViewTitle;
        private ImageView imageViewThumbl;
        private RatingBar ratingBar;
        private CardView cardView;
        private Button button;

        /**
         * This holder is static because it uses nothing from the adapter. All five ids must be
         * present in the offer layout.
         */
        ViewHolderOffer(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            imageViewThumbl = itemView.findViewById(R.id.imageViewThumbl);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            cardView = itemView.findViewById(R.id.cardView);
            button = itemView.findViewById(R.id.button);
        }
    }

    private class ViewHolderBanner extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;
        private AdView adView;

        /**
         * adView is passed to the fragment interface on each bind, which shows the rectangle
         * banner in it.
         */
        ViewHolderBanner(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout_b);
            adView = itemView.findViewById(R.id.adView_banner);
        }
    }

    private class ViewHolderNative extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;

        /**
         * The child count of linearLayout is what records whether a native ad has already been
         * added to this holder.
         */
        ViewHolderNative(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
        }
    }
}
