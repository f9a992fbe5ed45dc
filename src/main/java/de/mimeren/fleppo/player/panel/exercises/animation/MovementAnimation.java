package de.mimeren.fleppo.player.panel.exercises.animation;

import java.awt.Point;

/**
 * Diese Klasse iimplementiert eine Animation, die es erlaubt Elemente zu verschieben.
 * 
 */
public class MovementAnimation extends IntervallAnimation {
	Point start, end;
	
	double percentage_done;
	double speed;
	
	public MovementAnimation(Point start, Point end, double speedPercent){
		// 25 ms between steps and no time limit. The movement ends by reaching the end point.
		super(25, INFINTY_ANIMATION);
		
		// Fraction of the distance per frame: speedPercent 10 gives 0.1, so about ten frames.
		this.speed = speedPercent / 100;
		this.start = start;
		this.end = end;
		this.percentage_done = 0;
	}

	@Override
	public void doAnimation() {
		if (!showNextFrame())
			return;  // keine neue Aktualisierung (aufgrund der FPS-Zahl)

		int deltaX = this.end.x - this.start.x;
		int deltaY = this.end.y - this.start.y;
		
		if (this.percentage_done + this.speed <= 1){
			percentage_done += this.speed;
		} else {
			percentage_done = 1;
			status = Animation.STAT_STOPPED;
			// Stopping sets the location exactly to end. The setLocation below then uses
			// percentage_done = 1, which gives the same point.
			stopAnimation();
		}
		
		// The int cast truncates the offset toward zero.
		getAnimatedElement().setLocation(this.start.x + (int)(this.percentage_done * deltaX), this.start.y + (int)(this.percentage_done * deltaY));
	}

	@Override
	public void stopAnimation() {
		super.stopAnimation();
		// Endpunkt nun explizit erreichen und behalten:
		getAnimatedElement().setLocation(this.end);
	}	
}
