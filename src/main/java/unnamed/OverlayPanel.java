/*
 * Animates 50 coloured falling particles that pulse in width, seeded from matchCanvas.nextRandom
 * across a 128-pixel-wide field with a 116-pixel limit. paintAndStep draws every live particle and
 * then advances it; with wrap true a particle that passes the limit reappears above the top,
 * otherwise it is marked dead and its slot set to null, so paint alone lets the swarm fall away
 * until the array is empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OverlayPanel 
{
	static class Particle
	{
		private int color,maxWidth,height,width,minWidth,step,x,y;
		private boolean shrinking;
		private int drawX;
		private int frameCounter;
		private int fallSpeed;
		private int limit;
		public boolean dead;

		public final void setup(int x,int y,int color1,int velocity,int width,int limit1)
		{
			color=color1;
			maxWidth=5;
			height=7;
			this.width=width;
			frameCounter=0;
			step=1;
			// A particle seeded at an even x starts by shrinking, an odd one by growing.
			shrinking=x % 2==0;
			minWidth=1;
			this.x=x;
			// y starts at the seed minus limit, so a seed of 0 to 115 with limit 116 places the
			// particle 116 to 1 pixels above the top.
			this.y=y-(limit=limit1);
			fallSpeed=velocity;
			dead=false;
		}

		public final void update(boolean wrap) 
		{
			if(y>limit)return;
			frameCounter=0;
			if(shrinking)
			{
				width-=step;
				if(width<minWidth){width=minWidth;shrinking=!shrinking;}
			}else{
				width+=step;
				if(width>maxWidth){width=maxWidth;shrinking=!shrinking;}
			}
			drawX=x-(width>>1);
			y+=fallSpeed;
			if(y>limit)if(wrap)
				y=-height;
			else
				dead=true;
		}
		
		public final void draw(Graphics graphics)
		{
			if(y>limit)return;
			graphics.setClip(drawX,y,width,height);
			graphics.setColor(color);
			graphics.fillRect(drawX,y,width,height);
		}
	}
		
	private int[] colors={0x00ffffff,0x00ffe311,0x00fec605,0x00ff8705,0x00bf150a};
	private int particleCount=50;
	public Particle[] particles;

	public OverlayPanel(MatchCanvas matchCanvas)
	{
		particles = new Particle[particleCount];
		for (int i=0;i<particleCount;i++)
		{
			particles[i] = new Particle();
			particles[i].setup(matchCanvas.nextRandom(128),matchCanvas.nextRandom(116),colors[matchCanvas.nextRandom(colors.length)],matchCanvas.nextRandom(3)+2,matchCanvas.nextRandom(5),116);
		}
	}
	
	public final void paint(Graphics graphics)
	{
		paintAndStep(graphics,false);
	}
	
	public final void paintAndStep(Graphics graphics, boolean wrap)
	{
		for(int i = 0; i < particleCount; i++)
		{
			if(particles[i] != null)
			{
				particles[i].draw(graphics);
				particles[i].update(wrap);
				if(particles[i].dead) particles[i]=null;
			}
		}
	}
}
