package com.tellalio.android.argus.mealplans;

import com.tellalio.android.argus.mealplans.model.MealPlanTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MealPlanTestRulesTest {

    private static List<MealPlanTest.Answer> answers(String... planIds) {
        List<MealPlanTest.Answer> answers = new ArrayList<>();
        for (String planId : planIds) {
            MealPlanTest.Answer answer = new MealPlanTest.Answer();
            answer.planId = planId;
            answers.add(answer);
        }
        return answers;
    }

    @Test
    public void thePlanMostAnswersSpeakForIsSuggestedAndATieGoesToTheFirstNamed() {
        assertEquals("keto", MealPlanTest.suggestedPlanId(answers("vegan", "keto", "keto")));
        assertEquals("vegan", MealPlanTest.suggestedPlanId(answers("vegan", "keto", "keto", "vegan")));
    }
}
