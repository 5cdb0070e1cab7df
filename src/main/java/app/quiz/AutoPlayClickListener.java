/*
 * Moves cards at stage 1 to stage 2 so that up to 17 minus the given count are added, then opens a
 * new quiz. With few candidates it shuffles them and takes the first ones. With enough candidates
 * it draws through ProgressManager.pickClosestVerb, scaling the number of draws by the total
 * count. A repeated draw is swapped for a random candidate, and it gives up after 99 attempts.
 */
package app.quiz;

import android.view.View;

import app.util.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoPlayClickListener implements View.OnClickListener {
	public final IntroFragment owner;
	public final int count;

	public AutoPlayClickListener(IntroFragment owner, int count) {
		this.owner = owner;
		this.count = count;
	}

	@Override
	public void onClick(View v) {
		// Shortfall to fill. IntroFragment passes a pending count below 9, so with a count of 5 up
		// to 12 cards are moved.
		int maxCount = 17 - count;
		int unlearnedCount = 0;
		ArrayList<Question> cards = new ArrayList<>();

		for (Question card : ProgressManager.getInstance().verbs.values()) {
			if (card.schedule.level == 1) {
				cards.add(card);
				unlearnedCount++;
			}
		}

		// With a shortfall of 12, fewer than 24 candidates takes this path. The inner check stops
		// taking cards once the list runs out.
		if (unlearnedCount < 2 * maxCount) {
			Collections.shuffle(cards);
			for (int i = 0; i < maxCount; i++) {
				if (i < cards.size()) {
					cards.get(i).setLevel(2);
				}
			}
		} else {
			// enough candidates: pick by score, falling back to a random card on duplicates
			Set<Question> learncards = new HashSet<>();
			// Difficulty grows with the total count and is capped at 1. A total of 25 gives 0.5,
			// and with 64 candidates, draws = floor(0.5 * 64^0.33 + 1) = 2.
			float difficulty = Math.min(1, (float) Math.sqrt(((float) ProgressManager.getInstance().getTotalCount()) / 100));
			int draws = Math.min(15, (int) Math.floor(difficulty * Math.pow(unlearnedCount, 0.33) + 1));

			int retries = 0;
			// Stops once enough distinct cards are held or after 99 tries. A random replacement
			// can itself be a repeat, so fewer than maxCount cards may be moved.
			while (learncards.size() < maxCount && retries < 99) {
				Question card = ProgressManager.pickClosestVerb(cards, draws, AppSession.getInstance().rank);

				if (learncards.contains(card)) {
					card = cards.get(DimenUtils.random.nextInt(cards.size()));
				}

				learncards.add(card);

				retries++;
			}

			for (Question card : learncards) {
				card.setLevel(2);
			}
		}

		// The new QuizFragment is stored on the navigator and targets it with request code 2011
		// before it is shown.
		WorkoutFragment navigator = owner.navigator;
		(navigator.quizFragment = new QuizFragment()).setTargetFragment(navigator, 2011);
		navigator.switchToFragment(navigator.quizFragment, true, QuizFragment.TAG);
	}
}
