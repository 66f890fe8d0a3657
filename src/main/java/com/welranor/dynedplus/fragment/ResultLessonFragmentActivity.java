/*
 * Shows the graded results of one lesson quiz, either the comprehension questions or the grammar
 * questions. onCreateView reads the position, level code and lesson from the fragment arguments,
 * then sizes the header and body from the screen and builds one empty ResultComponent row per
 * question. setValueResult later fills each row with a correct or wrong icon, the question and the
 * chosen answer, which it looks up through LessonManager. The same position test picks the
 * question list in both places, so the row count matches the list being filled, and setValueResult
 * must only be called after onCreateView has run.
 */
package com.welranor.dynedplus.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.dynedplus.LessonActivity;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.component.ResultComponent;
import com.welranor.dynedplus.manager.LessonManager;
import com.welranor.dynedplus.model.general.Display;
import com.welranor.dynedplus.model.levelcontent.DPLesson;
import com.welranor.dynedplus.model.levelcontent.DPOption;

import java.util.ArrayList;
import java.util.List;

public class ResultLessonFragmentActivity extends Fragment {

    private LinearLayout header,toolbar_left,toolbar_right,body,layout_result;
    private TextView toolbar_title,title1,title2,title3;
    private Display deviceSize;
    private String levelCode;
    private int position;
    private DPLesson lesson;
    /**
     * One row per question, in the same order as the chosen question list, so row i always shows
     * question i.
     */
    private List<ResultComponent> results;

    public ResultLessonFragmentActivity() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_result_lesson_fragment, container, false);

        // Without arguments lesson stays null, and setTitle and initSizeLayout both read it, so
        // callers must pass ValueLesson.
        Bundle args = this.getArguments();
        if (args != null) {
            position = args.getInt("ValuePosition");
            levelCode = args.getString("ValueLevelCode");
            lesson = (DPLesson) args.getSerializable("ValueLesson");
        }

        // initLayout must run first because initSizeLayout uses header, body, title1 to title3 and
        // the results list it creates.
        initLayout(view);
        initSizeLayout(view);
        setTitle();
        return view;
    }

    /**
     * Replaces the subtitle with the lesson name plus the given name, then grades every row
     * against the answers LessonManager has stored.
     */
    public void setValueResult(String name){
        title3.setText(lesson.getName() + " - " + name);

        // A position one past the comprehension count selects comprehension; for example, with 5
        // comprehension questions, position 6 takes this branch and any other position takes the
        // grammar branch.
        if (position == lesson.getListComprehension().size()+1){
            for (int i=0;i<lesson.getListComprehension().size();i++){
                // The stored answer is an option id; if no option has that id, the row is left
                // blank.
                DPOption op = getOptions(lesson.getListComprehension().get(i).getListOptions(), LessonManager.getInstance().getAIdComprehension(lesson.getListComprehension().get(i).getId()));
                if (op != null){
                    // An isCorrect of 0 shows the wrong icon, and any other value shows the
                    // correct icon.
                    results.get(i).setImg(op.getIsCorrect() == 0 ?R.mipmap.uncorrect_answer: R.mipmap.correctanswer);
                    results.get(i).setQuestion(lesson.getListComprehension().get(i).getQuestion());
                    results.get(i).setAnswere(op.getOption());
                }
            }
        } else {
            for (int i=0;i<lesson.getListGrammar().size();i++){
                String question = lesson.getListGrammar().get(i).getQuestion();
                // A question with text is multiple choice; an empty question means the learner
                // typed a free-text answer.
                if (!question.equals("") && !question.isEmpty() && !question.equals(null)){
                    DPOption op = getOptions(lesson.getListGrammar().get(i).getListOptions(), LessonManager.getInstance().getAIdGrammar(""+lesson.getListGrammar().get(i).getId()));
                    if (op != null){
                        results.get(i).setImg(op.getIsCorrect() == 0 ?R.mipmap.uncorrect_answer: R.mipmap.correctanswer);
                        results.get(i).setQuestion(lesson.getListGrammar().get(i).getQuestion());
                        results.get(i).setAnswere(op.getOption());
                    }
                } else {
                    // The free-text answer is graded by exact, case-sensitive string equality with
                    // the lesson's expected answer, and the row then shows the learner's own text
                    // in place of a question.
                    if (lesson.getListGrammar().get(i).getAnswer().equals(LessonManager.getInstance().getAIdGrammarToString(""+lesson.getListGrammar().get(i).getId()))){
                        results.get(i).setImg(R.mipmap.correctanswer);
                    } else {
                        results.get(i).setImg(R.mipmap.uncorrect_answer);
                    }
                    results.get(i).setQuestion(LessonManager.getInstance().getAIdGrammarToString(""+lesson.getListGrammar().get(i).getId()));
                }
            }
        }
    }

    /**
     * Linear search that returns the first option whose id matches, or null when there is no match
     * or the list is empty.
     */
    private DPOption getOptions(List<DPOption> options, int id){
        DPOption option = null;
        for (int i=0;i<options.size();i++){
            if (options.get(i).getId() == id){
                option = options.get(i);
                break;
            }
        }
        return option;
    }

    private void initLayout(View view){
        header = (LinearLayout) view.findViewById(R.id.header);
        toolbar_left = (LinearLayout) view.findViewById(R.id.toolbar_left);
        toolbar_right = (LinearLayout) view.findViewById(R.id.toolbar_right);
        body = (LinearLayout) view.findViewById(R.id.body);
        toolbar_title = (TextView) view.findViewById(R.id.toolbar_title);
        layout_result = (LinearLayout) view.findViewById(R.id.layout_result);
        results = new ArrayList<ResultComponent>();
        title1 = (TextView) view.findViewById(R.id.title1);
        title2 = (TextView) view.findViewById(R.id.title2);
        title3 = (TextView) view.findViewById(R.id.title3);
    }

    private void setTitle(){
        title1.setText(((LessonActivity)getActivity()).getUnit());
        title2.setText(((LessonActivity)getActivity()).getDetailUnit());
        title3.setText(lesson.getName());
    }

    /**
     * In portrait the header is 7% of screen height, otherwise 8% of screen width, and the body
     * takes the rest of the height. For example, 1080x1920 gives a 134 px header and a 1786 px
     * body.
     */
    private void initSizeLayout(View view){
        int h_header, h_body, w_general;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        h_header = displaymetrics.heightPixels;
        h_body = displaymetrics.heightPixels;
        w_general = displaymetrics.widthPixels;
        deviceSize = new Display(w_general, h_body);
        if (deviceSize.getHeight() > deviceSize.getWidth()){
            h_header = (int) (deviceSize.getHeight() * 0.07);
        } else {
            h_header = (int) (deviceSize.getWidth() * 0.08);
        }
        header.getLayoutParams().height = h_header;
        header.getLayoutParams().width = w_general;
        h_body = (int) (deviceSize.getHeight() - h_header);
        body.getLayoutParams().height = h_body;
        body.getLayoutParams().width = w_general;
        // Half the header height, so 67 px in the 1080x1920 example.
        toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,h_header/2);
        ImageButton btn = addBtnActionHeader(R.mipmap.icon_home2, view, h_header);
        // The home button hands control back to LessonActivity through UpdateDataToOldActivity.
        btn.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LessonActivity)getActivity()).UpdateDataToOldActivity();
            }
        });
        // Title sizes and paddings scale with screen width; at 1080 px wide, title1 text is 75 px
        // with 86 px top padding.
        title1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(w_general * 0.07));
        title1.setPadding(0,(int)(w_general * 0.08),0,(int)(w_general * 0.04));
        title2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(w_general * 0.07));
        title2.setPadding(0,0,0,(int)(w_general * 0.04));
        title3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(w_general * 0.06));
        title3.setPadding(0,0,0,(int)(w_general * 0.04));
        int k;
        // Uses the same position rule as setValueResult, so the rows created here are exactly the
        // rows it fills.
        if (position == lesson.getListComprehension().size()+1){
            k = lesson.getListComprehension().size();
        } else {
            k = lesson.getListGrammar().size();
        }

        for (int i=0;i<k;i++){
            // Each row is sized from the screen width: 8%, 6% and 4% of it.
            ResultComponent result = new ResultComponent(view.getContext(),(int)(w_general * 0.08),(int)(w_general * 0.06),(int)(w_general * 0.04));
            results.add(result);
            layout_result.addView(result);
        }
    }

    /**
     * Scales the icon to a square 80% of the header height, puts it in the left toolbar and makes
     * the right toolbar as wide as the header is tall. The cast requires the resource to be a
     * bitmap.
     */
    public ImageButton addBtnActionHeader(int img, View view, int h_header){
        ImageButton imgBtn = imgButton(view, h_header);
        Drawable dr = getResources().getDrawable(img);
        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int) (h_header * 0.8), (int) (h_header * 0.8), true));
        imgBtn.setImageDrawable(d);
        toolbar_left.addView(imgBtn);
        toolbar_right.getLayoutParams().width = h_header;
        return imgBtn;
    }

    private ImageButton imgButton(View view, int h_header) {
        ImageButton imgBtn = new ImageButton(view.getContext());
        imgBtn.setBackgroundColor(Color.TRANSPARENT);
        imgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgBtn.setLayoutParams(new LinearLayout.LayoutParams(h_header, h_header));
        return imgBtn;
    }

}
