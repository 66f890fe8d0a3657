/*
 * Shows one grammar exercise from the lesson passed in the arguments, in one of two modes chosen
 * by whether the item's question text is empty. With a question, the fragment shows it above a
 * multiple-choice answer component built from the item's shuffled options, and any choice recolors
 * the activity's next button. Without one, it becomes a sentence builder: each shuffled option
 * becomes a word button that appends its text and hides itself, and once every button is used the
 * sentence is saved in LessonManager. onCreateView picks the layout, then initLayout binds the
 * shared header views that initSizeLayout sizes before building the answers. onResume restores a
 * saved sentence, and the reset button clears it again.
 */
package com.welranor.dynedplus.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.dynedplus.LessonActivity;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.component.AnswereComponentForLessonGrammar;
import com.welranor.dynedplus.component.ChoseListener;
import com.welranor.dynedplus.manager.LessonManager;
import com.welranor.dynedplus.model.assessment.Options;
import com.welranor.dynedplus.model.general.Display;
import com.welranor.dynedplus.model.levelcontent.DPLesson;
import com.welranor.dynedplus.model.levelcontent.DPOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class LessonGrammarActivity extends Fragment {
    private LinearLayout header, toolbar_left, toolbar_right, body;
    private TextView toolbar_title;
    private Display deviceSize;

    private DPLesson lesson;
    private int position;
    private String code;

    private TextView txt_question ;
    private TextView txt_sentence_builder ;
    private LinearLayout layout_answere;
    private AnswereComponentForLessonGrammar answereComponent;
    /**
     * Number of word buttons tapped so far in sentence-builder mode; addAnswere saves only when it
     * equals the option count.
     */
    private int count ;
    /**
     * Word buttons of the sentence builder; set only in that mode, by setAnswere(View).
     */
    private List<Button> btns;
    private ImageButton btn_reset ;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle data = getArguments();

        // The arguments must supply the lesson: if they are absent, lesson stays null and the next
        // lookup throws.
        if ( data != null) {
            position = data.getInt("ValuePosition");
            code = data.getString("ValueLevelCode");
            lesson = (DPLesson) data.getSerializable("ValueLesson");
        }

        // The grammar index is the page position minus 2 minus the number of comprehension items,
        // e.g. position 7 with 3 comprehension items selects grammar item 2.
        String question = lesson.getListGrammar().get(position-2-lesson.getListComprehension().size()).getQuestion();
        View view ;
        // An empty question selects the sentence-builder layout; any other text selects the
        // question layout.
        if(question.equals("") || question.isEmpty() || question.equals(null)) {
            count = 0 ;
            view = inflater.inflate(R.layout.activity_lesson_grammar_sentence_builder, container, false);
            txt_sentence_builder = (TextView) view.findViewById(R.id.txt_sentence_builder);
        }else{
            view = inflater.inflate(R.layout.activity_lesson_grammar, container, false);
            txt_question = (TextView) view.findViewById(R.id.txt_question);
            // Runs only after txt_question has been bound from the layout just inflated.
            setValue();
        }
        // initLayout must run first because initSizeLayout sizes header, body and the toolbar
        // views it binds.
        initLayout(view);
        initSizeLayout(view);
        // Kept so dynamicalButtonAnswer can create row layouts from this view's context later.
        this.view = view;
        return view;
    }

    private void initLayout(View view) {
        header = (LinearLayout) view.findViewById(R.id.header);
        toolbar_left = (LinearLayout) view.findViewById(R.id.toolbar_left);
        toolbar_right = (LinearLayout) view.findViewById(R.id.toolbar_right);
        body = (LinearLayout) view.findViewById(R.id.body);
        toolbar_title = (TextView) view.findViewById(R.id.toolbar_title);
    }

    private void initSizeLayout(View view) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels;
        int w = displaymetrics.widthPixels;
        deviceSize = new Display(w, h);

        int h_header;
        // Header height is 7% of the height in portrait and 8% of the width in landscape, e.g. a
        // 1080x1920 portrait screen gets a 134 px header and a 1786 px body.
        if(deviceSize.getHeight() > deviceSize.getWidth()) {
            h_header = (int)(deviceSize.getHeight() * 0.07);
        } else {
            h_header = (int)(deviceSize.getWidth() * 0.08);
        }

        //Layout "Header" and "Body" Size
        header.getLayoutParams().height = h_header;
        header.getLayoutParams().width = w;

        int h_body = (int)(deviceSize.getHeight() - h_header);
        body.getLayoutParams().height = h_body;
        body.getLayoutParams().width = w;

        // Title text is half the header height in pixels, 67 px for a 134 px header.
        toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h_header / 2);

        //action "Home" ImageButton
        ImageButton ibtn = addBtnActionHeader(R.mipmap.icon_home, view, h_header);
        ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LessonActivity)getActivity()).finish();
            }
        });

        float density = getResources().getDisplayMetrics().density;

        //Question
        String question = lesson.getListGrammar().get(position-2-lesson.getListComprehension().size()).getQuestion();
        int idQ = lesson.getListGrammar().get(position-2-lesson.getListComprehension().size()).getId();

        // The sentence builder only builds its buttons here; text sizes are set just for the
        // question layout.
        if(question.equals("") || question.isEmpty() || question.equals(null)) {
            setAnswere(view);
        }else{
            setAnswere(view, convertToOptionsAssessment(), idQ, density, position);
            // q_Size is the shorter screen side, e.g. 1080 on 1080x1920, giving 108 px question
            // text, about 77 px option text and 60 px option images.
            int q_Size = w;
            if(deviceSize.getWidth() > deviceSize.getHeight()) {
                q_Size = (int)deviceSize.getHeight();
            }

            if(txt_question != null){
                txt_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, q_Size / 10.0F);
            }else{
                txt_sentence_builder.setTextSize(TypedValue.COMPLEX_UNIT_PX, q_Size / 10.0F);
            }

            answereComponent.setSizeTexts(q_Size / 14.0F);
            answereComponent.setSizeImageView(q_Size / 18);
        }
        //End Question
    }

    //FOR COMPONENT
    private List<Options> convertToOptionsAssessment() {
        List<Options> options = new ArrayList<>();
        // Copies id, text and correctness from each DPOption into an Options object for the answer
        // components.
        List<DPOption> dp_options = lesson.getListGrammar().get(position-2-lesson.getListComprehension().size()).getListOptions();
        for(int i = 0; i < dp_options.size(); i ++) {
            Options op = new Options();
            op.setId(dp_options.get(i).getId());
            op.setOption(dp_options.get(i).getOption());
            op.setIsCorrect(dp_options.get(i).getIsCorrect());
            options.add(op);
        }
        // A time-based seed gives a fresh order on each call, so the word buttons and the answer
        // component each get their own shuffle.
        long seed = System.nanoTime();
        Collections.shuffle(options, new Random(seed));
        return options;
    }

    //FOR ACTION BUTTON
    public ImageButton addBtnActionHeader(int img, View view, int h_header) {
        ImageButton imgBtn = imgButton(view, h_header);
        // The resource must be a bitmap drawable for the cast on the next line.
        Drawable dr = getResources().getDrawable(img);
        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        // The icon is scaled to 80% of the header height, e.g. 107 px inside a 134 px square
        // button.
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int) ((h_header * 0.8)), (int) ((h_header * 0.8)), true));
        imgBtn.setImageDrawable(d);
        toolbar_left.addView(imgBtn);

        // Gives the right toolbar the same width as the square left button.
        toolbar_right.getLayoutParams().width = h_header;

        return imgBtn;
    }

    private ImageButton imgButton(View view, int h_header) {
        final ImageButton imgBtn = new ImageButton(view.getContext());
        imgBtn.setBackgroundColor(Color.TRANSPARENT);
        imgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgBtn.setLayoutParams(new LinearLayout.LayoutParams(h_header, h_header));

        return imgBtn;
    }

    @Override
    public void onResume() {
        super.onResume();
        String answer;
        Log.d("RESUME", "GO "+position);
        String question = lesson.getListGrammar().get(position-2-lesson.getListComprehension().size()).getQuestion();
        // Only the sentence builder restores state; any value other than "UNKNOWN" is treated as a
        // saved sentence.
        if(question.equals("") || question.isEmpty() || question.equals(null)) {
            int idQ = lesson.getListGrammar().get(position - 2 - lesson.getListComprehension().size()).getId();
            Log.d("RESUME", "GO " + position + " | answer: " + LessonManager.getInstance().getAIdGrammarToString("" + idQ));
            answer = LessonManager.getInstance().getAIdGrammarToString("" + idQ);

            //Restore a previously saved answer
            if (!answer.equals("UNKNOWN")) {
                txt_sentence_builder.setText(answer);
                // The restored sentence already contains every word, so all buttons are hidden to
                // match it.
                for(int i = 0 ; i < btns.size() ; i++){
                    btns.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    private void setValue(){

        txt_question.setText(lesson.getListGrammar().get(position-2-lesson.getListComprehension().size()).getQuestion());
    }
    private void setAnswere(View view, List<Options> options_s, int idQ, float density, int curent) {
        // Any choice in the component recolors the activity's next button through ChoseListener.
        answereComponent = new AnswereComponentForLessonGrammar(view, options_s, idQ, density, curent, new ChoseListener() {
            @Override
            public void onClick() {
                ((LessonActivity)getActivity()).setChangeColorBottonNext();
            }
        });

        layout_answere = (LinearLayout) view.findViewById(R.id.layout_answere) ;

        // Adds the component's outer rows to the answer area in index order.
        for (int i = 0; i < answereComponent.getSize(); i++) {
            layout_answere.addView(answereComponent.getOuterLinearLayouts(i));
        }
    }

    private void setAnswere(View view){
        layout_answere = (LinearLayout) view.findViewById(R.id.layout_answere) ;
        btns = btnAnswere(view);
        for(int i = 0 ; i < btns.size() ; i++){
            layout_answere.addView(btns.get(i));
        }
        // Must run after btns is filled, since the reset listener shows those buttons again.
        setBtnReset(view);

    }

    public void dynamicalButtonAnswer(){
        String question = lesson.getListGrammar().get(position-2-lesson.getListComprehension().size()).getQuestion();
        // Rewraps the word buttons into rows, so it only acts in sentence-builder mode.
        if(question.equals("") || question.isEmpty() || question.equals(null)) {
            LinearLayout add = new LinearLayout(view.getContext());
            add.setOrientation(LinearLayout.HORIZONTAL);
            add.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            int x = 0 ;
            layout_answere.removeAllViews();

            for (int i = 0; i < btns.size(); i++) {
                // Widths come from getWidth, which stays 0 until the buttons have been laid out.
                x += btns.get(i).getWidth();
                View child = btns.get(i);

                // A view may have only one parent, so each button is detached before being added
                // to a row.
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                // A row keeps taking buttons while their total width stays under 80% of the
                // screen, e.g. with a 1080 px width the limit is 864: buttons of 300, 300 and 300
                // px put the first two in one row and start a new row with the third.
                if ((int) deviceSize.getWidth() * 0.8 > x) {
                    add.addView(btns.get(i));
                } else {
                    layout_answere.addView(add);
                    add = new LinearLayout(view.getContext());
                    add.setOrientation(LinearLayout.HORIZONTAL);
                    add.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    x = 0;
                    x += btns.get(i).getWidth();
                    add.addView(btns.get(i));
                }
            }
            // Adds the last row, which the loop never flushes.
            layout_answere.addView(add);
        }
    }

    private List<Button> btnAnswere(View view){
        List<Button> btns = new ArrayList<>();

        final List<Options> options = convertToOptionsAssessment();
        int size = options.size() ;

        int height = 0 ;
        for(int i = 0 ; i < size ; i ++){
            Button btn = new Button(view.getContext());

            final String option = options.get(i).getOption();

            // The label is lowercased without periods, but the original option text is what gets
            // appended to the sentence.
            btn.setText(option.toLowerCase().replace(".", ""));

            LinearLayout.LayoutParams params;
            // The first button's height is WRAP_CONTENT, so height takes that constant and later
            // buttons get the same WRAP_CONTENT height.
            if(height == 0){
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
            }

            params.setMargins(10,10,10,10);
            btn.setPadding(20,10,20,10);
            // Single-argument setTextSize uses scaled pixels.
            btn.setTextSize(20);
            btn.setTextColor(Color.parseColor("#3baae3"));
            btn.setLayoutParams(params);

            btn.setBackgroundResource(R.drawable.round_button_lesson_sentence_builder);

            if(height == 0){
                height = btn.getLayoutParams().height ;
            }

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    count++ ;
                    // The first word is set alone; later words are added after a space.
                    if(txt_sentence_builder.getText().equals("")){
                        txt_sentence_builder.setText(option);
                    }else{
                        txt_sentence_builder.setText(txt_sentence_builder.getText() + " " + option);
                    }
                    addAnswere(size);// saves once every button has been chosen

                    // Hiding the tapped button stops a word from being used twice, so count
                    // reaches size only after every button has been tapped.
                    v.setVisibility(View.INVISIBLE);
                }
            });

            btns.add(btn);
        }

        return btns;
    }
    private void addAnswere(int size){
        // Saves only when every option has been placed, keyed by the grammar item's id as a
        // string, and then recolors the next button.
        if(count == size){
            String idQ = (lesson.getListGrammar().get(position-2-lesson.getListComprehension().size()).getId()) + "" ;
            String result = txt_sentence_builder.getText().toString();

            LessonManager.getInstance().addAnswerGrammar(idQ, result);
            ((LessonActivity)getActivity()).setChangeColorBottonNext();
        }
    }
    private void setBtnReset(View view) {
        count = 0 ;
        btn_reset = (ImageButton) view.findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes a sentence: resets the counter, shows all buttons, clears the text,
                // deletes the saved answer and reverts the next button's color.
                count = 0;
                for(int i = 0 ; i < btns.size() ; i ++) {
                    btns.get(i).setVisibility(View.VISIBLE);
                }
                txt_sentence_builder.setText("");
                String idQ = (lesson.getListGrammar().get(position-2-lesson.getListComprehension().size()).getId() ) + "";
                LessonManager.getInstance().removeAnswerGrammar(idQ);

                ((LessonActivity)getActivity()).canNotToNextBottonColor();
            }
        });
    }

}
