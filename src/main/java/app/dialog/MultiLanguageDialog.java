/*
 * Shows a full-screen list of languages and saves the one the user taps. onCreate fills the list,
 * and onCreateView binds the layout, wraps the list in a LanguageAdapter and opens the "Tutorials"
 * preferences. The click handlers then write the choice, tell the AdVisibilityListener and close
 * the dialog. The "MultiLanguage" preference works as a first-run flag: it reads 0 until either a
 * row tap or the back button sets it to 10. setListener should run before any click, because the
 * handlers read the listener only when they fire.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import listeners.AdVisibilityListener;
import app.chat.LanguageAdapter;
import app.model.LanguageItem;

public class MultiLanguageDialog extends DialogFragment {

    ListView languageList;
    RelativeLayout bgLayout;
    ImageView backButton;
    /**
     * Row positions in the list view index this list directly, so its order decides which code a
     * tap saves.
     */
    private ArrayList<LanguageItem> languages = new ArrayList();
    private LanguageAdapter languageAdapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private  AdVisibilityListener listener;

    public void onResume() {
        super.onResume();
    }

    public void setListener(AdVisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the enter and exit animation on the dialog window; it reads getDialog() without a null
     * check, so the dialog must already exist at this point.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A fullscreen theme with no title bar makes the dialog cover the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The list is filled here so it already exists when onCreateView builds the adapter from it.
        populateLanguages();
    }

  /**
   * Rebuilds the list from scratch on each call, so running it twice does not duplicate rows; each
   * item pairs a display name, a flag drawable and the code suffix that is saved when it is
   * picked.
   */
  private void populateLanguages() {
        languages = new ArrayList<LanguageItem>();

        LanguageItem languageItem = new LanguageItem("US", R.drawable.us, "");
        languages.add(languageItem);

        LanguageItem languageItem2 = new LanguageItem("Portugal", R.drawable.pt, "_pt");
        languages.add(languageItem2);

        LanguageItem languageItem3 = new LanguageItem("Spanish", R.drawable.es,"_es");
        languages.add(languageItem3);

        LanguageItem languageItem3b = new LanguageItem("French", R.drawable.fr,"_fr");
        languages.add(languageItem3b);

        LanguageItem languageItem3c= new LanguageItem("German", R.drawable.de,"_de");
        languages.add(languageItem3c);

       LanguageItem languageItem4= new LanguageItem("Italian", R.drawable.it,"_it");
        languages.add(languageItem4);

        LanguageItem languageItem5 = new LanguageItem("Chinese", R.drawable.zh,"_zh");
        languages.add(languageItem5);

        LanguageItem languageRu= new LanguageItem("Russian", R.drawable.ru,"_ru");
        languages.add(languageRu);

        LanguageItem languageAf = new LanguageItem("Africans", R.drawable.af,"_af");
        languages.add(languageAf);

        LanguageItem languageItem6 = new LanguageItem("Czech", R.drawable.cz,"_cz");
        languages.add(languageItem6);

        LanguageItem languageItem7 = new LanguageItem("Croatian", R.drawable.hr,"_hr");
        languages.add(languageItem7);

        LanguageItem languageDennish = new LanguageItem("Danish", R.drawable.dk,"_dk");
        languages.add(languageDennish);

        LanguageItem languageFin = new LanguageItem("Finnish", R.drawable.fi,"_fi");
        languages.add(languageFin);

        LanguageItem languageGr = new LanguageItem("Greek", R.drawable.gr,"_gr");
        languages.add(languageGr);

        LanguageItem languageHi = new LanguageItem("Hindi", R.drawable.hi,"_hi");
        languages.add(languageHi);

        LanguageItem languageItem8 = new LanguageItem("Hungarian", R.drawable.hu,"_hu");
        languages.add(languageItem8);

        LanguageItem languageInd = new LanguageItem("Indonesian", R.drawable.id,"_id");
        languages.add(languageInd);

        LanguageItem languageItem9 = new LanguageItem("Japanese", R.drawable.jp,"_jp");
        languages.add(languageItem9);

        LanguageItem languageItem10 = new LanguageItem("Malaysian", R.drawable.my,"_ms");
        languages.add(languageItem10);

        LanguageItem languageItem11 = new LanguageItem("Norwegian", R.drawable.no,"_no");
        languages.add(languageItem11);

        LanguageItem languageItem12 = new LanguageItem("Polish", R.drawable.pl,"_pl");
        languages.add(languageItem12);

        LanguageItem languageSlo = new LanguageItem("Slovakian", R.drawable.sk,"_sk");
        languages.add(languageSlo);

        LanguageItem languageSerb = new LanguageItem("Serbian", R.drawable.rs,"_sr");
        languages.add(languageSerb);

        LanguageItem languageSwe = new LanguageItem("Swedish", R.drawable.se,"_se");
        languages.add(languageSwe);

        LanguageItem languageThai = new LanguageItem("Thai", R.drawable.th,"_th");
        languages.add(languageThai);

        LanguageItem languageItem13 = new LanguageItem("Turkish", R.drawable.tr,"_tr");
        languages.add(languageItem13);

        LanguageItem languageUk = new LanguageItem("Ukrainian", R.drawable.uk,"_uk");
        languages.add(languageUk);

        LanguageItem languageVn = new LanguageItem("Vietnamese", R.drawable.vi,"_vi");
        languages.add(languageVn);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vv = inflater.inflate(R.layout.multi_language, container, false);
        // bindViews runs before prefs is assigned; this works because the back-button handler
        // reads prefs when it is clicked, not when it is registered.
        bindViews(vv);

        languageAdapter = new LanguageAdapter(getActivity(), languages);
        languageList.setAdapter(languageAdapter);

        prefs = getActivity().getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
        // One editor is created here and reused by both the row handler and the back-button
        // handler.
        prefsEditor = prefs.edit();
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // i is the tapped row, so languages.get(i) below depends on the adapter showing
                // languages in list order; redrawing makes the new selection visible.
                languageAdapter.setSelectedPosition(i);
                languageAdapter.notifyDataSetChanged();

                // Both branches notify the listener with true, so the first-run flag does not
                // change what the listener receives here.
                if (prefs.getInt("MultiLanguage", 0) == 0) {
                        if (listener != null) {
                            listener.onLanguageSelected(true);
                        }
                }else{
                    if (listener != null) {
                        listener.onLanguageSelected( true);
                    }
                }

                // Setting 10 ends the first-run state checked above and by the back button; the
                // language is stored by its code suffix, e.g. tapping row 1 saves "_pt".
                prefsEditor.putInt("MultiLanguage", 10);
                prefsEditor.putString("choosen_language", languages.get(i).languageCode);
                prefsEditor.apply();
                prefsEditor.commit();

                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                dismiss();
            }
        });
        return vv;
    }

    /**
     * Looks up the three views and wires the back button; going back saves no language and only
     * ends the first-run state.
     */
    private void bindViews(View v) {
        backButton = v.findViewById(R.id.imageButtonBack);
        bgLayout = v.findViewById(R.id.multiLanguageBgr);
        languageList = v.findViewById(R.id.listView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only on first run (flag still 0) does closing without a choice notify the
                // listener; after that, back just closes the dialog.
                if (prefs.getInt("MultiLanguage", 0) == 0) {
                    listener.onLanguageSelected(true);
                }
                prefsEditor.putInt("MultiLanguage", 10);
                prefsEditor.apply();
                prefsEditor.commit();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
    }
}
