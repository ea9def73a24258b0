package com.tellalio.android.argus.mealplans.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The meal-plan test: each answer speaks for a plan, and the plan most answers speak for is
 * suggested to the user.
 */
public class MealPlanTest {
    public List<Question> questions = new ArrayList<>();

    public static class Question {
        public String text;
        public List<Answer> answers = new ArrayList<>();
    }

    public static class Answer {
        public String text;
        public String planId;
    }

    /**
     * The id of the plan that most of the given answers speak for; on a tie, the one named first.
     */
    public static String suggestedPlanId(List<Answer> answers) {
        Map<String, Integer> votes = new LinkedHashMap<>();
        String suggested = null;
        for (Answer answer : answers) {
            Integer count = votes.get(answer.planId);
            votes.put(answer.planId, count == null ? 1 : count + 1);
        }
        for (Map.Entry<String, Integer> vote : votes.entrySet()) {
            if (suggested == null || vote.getValue() > votes.get(suggested)) {
                suggested = vote.getKey();
            }
        }
        return suggested;
    }
}
