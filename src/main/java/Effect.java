/*
 * Draws and steps a frame animation cut from one sheet image. state[0] selects an entry of
 * sequences, whose values are frame numbers into frameParts; each part lists a frameRects index, a
 * part type and an x and y offset. state[1] is set to 1 when a sequence ends, state[2] picks one
 * of two ways of placing the parts, state[3] and state[4] give the position and state[5] an extra
 * x offset. setFrameRects needs image set first, since it reads the image size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect
{
	public int[] state;

	public Image image;

	public int[] imageSize;

	public Camera camera;

	public int frameIndex;

	public Game game;

	public int[][] frameRects;

	public int[][][] frameParts;

	public int[][] sequences;

	public int currentSequence = 0;
 
	public final void setState(int []value)
	{
		this.state = value;
		// -1 marks a new state; draw and advance both move it to frame 0.
		this.frameIndex = -1;
	}
	
	private void setImageSize()
	{
		this.imageSize = new int[2];
		this.imageSize[0] = this.image.getWidth();
		this.imageSize[1] = this.image.getHeight();
	}
	
	public final void setFrameRects(int [][]value)
	{
		frameRects = value;
		setImageSize();
	}
	
	public final void draw()
	{
		// draw can run before any advance, so a fresh state is drawn at its first frame.
		if (frameIndex == -1)
		{
			frameIndex = 0;
		}
		currentSequence = sequences[state[0]][frameIndex];
		if (state[2] == 0)
		{
			// Only part types 0 and 2 are drawn; any other type is skipped.
			for (int i = 0; i < frameParts[currentSequence].length; i++)
			{
				if (frameParts[currentSequence][i][1] == 0)
				{
					// Here a part's x counts back from state[3] + state[5] by its offset and, for
					// type 0, by its rectangle's fourth value: with state[3] 100, state[5] 20,
					// offset 5, rectangle value 10 and viewX 30, x is 75.
					this.game.drawTransformedImage
					(
						this.image,
						this.state[3] + (this.state[5] - this.frameParts[currentSequence][i][2] - this.frameRects[this.frameParts[currentSequence][i][0]][3]) - this.camera.viewX,
						this.state[4] + this.frameParts[currentSequence][i][3] - this.camera.viewY,
						Graphics.TOP | Graphics.LEFT,
						8192,
						0, 0,
						this.frameRects[this.frameParts[currentSequence][i][0]],
						1,
						imageSize
					);
				} else if (frameParts[currentSequence][i][1] == 2)
				{
					this.game.drawTransformedImage
					(
						this.image,
						this.state[3] + (this.state[5] - this.frameParts[currentSequence][i][2]) - this.camera.viewX,
						this.state[4] + this.frameParts[currentSequence][i][3] - this.camera.viewY,
						0,
						0,
						0, 0,
						this.frameRects[this.frameParts[currentSequence][i][0]],
						1,
						imageSize
					);
				}
			}
		} else if (state[2] == 1)
		{
			for (int i = 0; i < frameParts[currentSequence].length; i++)
			{
				if (frameParts[currentSequence][i][1] == 0)
				{
					// In this mode type 0 parts are placed at their plain offsets from state[3],
					// with no extra x offset.
					this.game.drawImageRegion
					(
						this.image,
						this.state[3] + this.frameParts[currentSequence][i][2] - this.camera.viewX,
						this.state[4] + this.frameParts[currentSequence][i][3] - this.camera.viewY,
						Graphics.TOP | Graphics.LEFT, 0, 0,
						this.frameRects[this.frameParts[currentSequence][i][0]],
						1
					);
				} else if (frameParts[currentSequence][i][1] == 2)
				{
					this.game.drawTransformedImage
					(
						this.image,
						this.state[3] - this.frameRects[this.frameParts[currentSequence][i][0]][3] + this.frameParts[currentSequence][i][2] - this.camera.viewX,
						this.state[4] + this.frameParts[currentSequence][i][3] - this.camera.viewY,
						0,
						8192,
						0, 0,
						this.frameRects[this.frameParts[currentSequence][i][0]],
						1,
						imageSize
					);
				}
			}
		}
	}
	
	public final void advance()
	{
		this.frameIndex++;
		
		// A sequence that runs out restarts at frame 0; sequences 3 and 4 also chain to the next
		// one, so with state[0] 3 the animation continues into 4 and then 5, while every other
		// sequence sets state[1] to 1 instead.
		if (this.frameIndex >= this.sequences[this.state[0]].length)
		{
			if ((this.state[0] == 3) || (this.state[0] == 4))
			{
				this.state[0]++;
				this.frameIndex = 0;
			} else
			{
				this.frameIndex = 0;
				this.state[1] = 1;
			}
		}
	}
	
	public Effect(DataLoader loader, Game game, Camera camera)
	{
		this.game = game;
		this.camera = camera;
		// The state always has eight values, starting on sequence 1 with state[1] already 1.
		this.state = new int[8];
		this.state[0] = 1;
		this.state[1] = 1;
		this.state[2] = 0;
		this.state[3] = 0;
		this.state[4] = 0;
		this.state[5] = 0;
		this.state[6] = 0;
		this.state[7] = 0;
	}
}
