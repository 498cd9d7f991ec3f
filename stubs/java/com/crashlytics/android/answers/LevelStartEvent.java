// Stand-in for Answers' LevelStartEvent (com.crashlytics.android.answers.LevelStartEvent).
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {
    public LevelStartEvent putLevelName(String levelName) {
        return put("levelName", levelName);
    }
}
