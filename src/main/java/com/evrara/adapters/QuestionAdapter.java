package com.evrara.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.models.QuestionListResponse;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row per question with a 1 to 5 star rating, then a feedback field. Every change is saved
 * as the draft MenteeRatingActivity submits: ratings as "{questionId=stars, ...}", the rated
 * questions as "{questionId=question, ...}" (both empty while nothing is rated) and the feedback
 * text. A new adapter starts a new draft.
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_QUESTION = 0;
    private static final int TYPE_FEEDBACK = 1;

    private final ArrayList<QuestionListResponse.Question> questions;
    private final AppPreferences session;
    private final Map<String, String> ratings = new LinkedHashMap<>();
    private final Map<String, String> ratedQuestions = new LinkedHashMap<>();

    public QuestionAdapter(ArrayList<QuestionListResponse.Question> questions, Activity activity) {
        this.questions = questions;
        this.session = new AppPreferences(activity);
        session.setRatings("");
        session.setRatedQuestions("");
        session.setFeedback("");
    }

    @Override
    public int getItemCount() {
        return questions.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < questions.size() ? TYPE_QUESTION : TYPE_FEEDBACK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_QUESTION) {
            return new QuestionHolder(inflater.inflate(R.layout.row_mentee_question, parent, false));
        }
        return new FeedbackHolder(inflater.inflate(R.layout.row_mentee_feedback, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionHolder) {
            QuestionHolder row = (QuestionHolder) holder;
            QuestionListResponse.Question question = questions.get(position);
            row.questionText.setText(question.getQuestionText());
            // The listener is cleared first so setting the stored value does not count as a change.
            row.ratingBar.setOnRatingBarChangeListener(null);
            String stars = ratings.get(question.getQuestionId());
            row.ratingBar.setRating(stars == null ? 0 : Float.parseFloat(stars));
            row.ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> onRated(question, rating));
        }
    }

    private void onRated(QuestionListResponse.Question question, float rating) {
        if (rating > 0) {
            ratings.put(question.getQuestionId(), String.valueOf(Math.round(rating)));
            ratedQuestions.put(question.getQuestionId(), question.getQuestionText());
        } else {
            ratings.remove(question.getQuestionId());
            ratedQuestions.remove(question.getQuestionId());
        }
        session.setRatings(ratings.isEmpty() ? "" : ratings.toString());
        session.setRatedQuestions(ratedQuestions.isEmpty() ? "" : ratedQuestions.toString());
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView questionText;
        final RatingBar ratingBar;

        QuestionHolder(View itemView) {
            super(itemView);
            questionText = (TextView) itemView.findViewById(R.id.txt_question);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_question);
        }
    }

    class FeedbackHolder extends RecyclerView.ViewHolder {

        FeedbackHolder(View itemView) {
            super(itemView);
            ((EditText) itemView.findViewById(R.id.edt_feedback)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    session.setFeedback(s.toString().trim());
                }
            });
        }
    }
}
