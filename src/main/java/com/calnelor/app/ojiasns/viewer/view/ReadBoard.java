/*
 * A TextView that paginates a memory-mapped text file itself and paints pages into two off-screen
 * bitmaps. layoutPageForward reads paragraphs from pageEnd, decodes them with charset, and wraps
 * them to contentWidth until linesPerPage lines are filled; layoutPageBackward walks back from
 * pageStart. showNextPage and showPreviousPage render the old and new pages into currentCanvas and
 * nextCanvas. onDraw composites the two bitmaps, sliding them sideways by horizontalOffset in
 * pageMode 0 and stacking them vertically in any other mode, and the touch handlers move those
 * offsets. onLayout must run before paging, since it sets the sizes and linesPerPage.
 */
package com.calnelor.app.ojiasns.viewer.view;

import com.calnelor.app.ojiasns.R;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class ReadBoard extends TextView {

	public int textSize;
	public int lineSpacing;
	public int lineHeight;
	public int textColor;

	/**
	 * X position of currentBitmap: 0 shows it fully, -getWidth() has it slid off to the left.
	 */
	float horizontalOffset;
	private float startX;
	private float startY;
	/**
	 * Horizontal mode: drag distance since ACTION_DOWN. Vertical mode: running total that page
	 * flips keep near the range -viewHeight to 0.
	 */
	private float offset;
	private float verticalOffset;

	private int viewWidth;
	private int viewHeight;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	/**
	 * Zero until onLayout runs, and layoutPageForward then returns no lines.
	 */
	private int linesPerPage;
	private float contentHeight;
	private float contentWidth;
	private int backgroundColor;
	public int pageMode;
	private int page;
	private Toast toast;
	/**
	 * Set by showPreviousPage and showNextPage; they stop horizontal drags past either end.
	 */
	private boolean atFirstPage;
	private boolean atLastPage;
	private ScrollDirection scrollDirection;

	private File bookFile = null;
	/**
	 * Indexed by absolute byte offset; fileLength bounds every read, and with the default of 0 no
	 * page is ever laid out.
	 */
	private MappedByteBuffer bookBuffer = null;
	private int fileLength = 0;
	private Bitmap currentBitmap;
	private Bitmap nextBitmap;
	private Canvas currentCanvas;
	private Canvas nextCanvas;
	private Paint textPaint;
	private Drawable shadowDrawable;
	private int[] shadowColors;
	private int shadowWidth;

	/**
	 * Set by the first flip of a drag and cleared when the settle animation ends or is cancelled,
	 * so one drag flips only one page.
	 */
	boolean animating;

	/**
	 * Byte offsets of the shown page; pageEnd is where the next forward layout starts reading.
	 */
	private int pageStart = 0;
	private int pageEnd = 0;

	/**
	 * The two UTF-16 names switch the newline scans to two-byte units; any other charset scans for
	 * single 0x0A bytes.
	 */
	private String charset = "GBK";
	private Bitmap backgroundBitmap = null;
	private ArrayList<String> pageLines = new ArrayList<String>();
	private ArrayList<String> spareLines = new ArrayList<String>();

	/**
	 * Copies of the lines last painted into each bitmap, so colour and size changes can repaint
	 * them without laying out again.
	 */
	private ArrayList<String> currentPageLines = new ArrayList<String>();
	private ArrayList<String> nextPageLines = new ArrayList<String>();

	public ReadBoard(Context context) {
		super(context);
		this.animating = false;
		// Must be set before init, which builds the shadow gradient from it.
		this.shadowColors = new int[] { 0x88000000, 0x33000000, 0x00000000 };
		init();
	}

	public ReadBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.animating = false;
		this.shadowColors = new int[] { 0x88000000, 0x33000000, 0x00000000 };
		init();
	}

	/**
	 * An empty pageLines triggers a forward layout, which also advances pageEnd and saves
	 * progress. Baselines step down by lineHeight from paddingTop: with paddingTop 20 and
	 * lineHeight 60 they fall at 80, 140, 200 and so on.
	 */
	private void drawPage(Canvas canvas) {
		// 准备好下一页
		if (this.pageLines.size() == 0)
			this.pageLines = this.layoutPageForward();
		// 绘制背景
		canvas.drawColor(backgroundColor);
		if (this.pageLines.size() > 0) {
			int y = paddingTop;
			for (String strLine : this.pageLines) {
				// 绘制一行
				if (strLine.equals("")) {
				}
				y = y + lineHeight;
				canvas.drawText(strLine, paddingLeft, y, textPaint);
			}
		}
	}

	private void drawLines(Canvas canvas,ArrayList<String> lines){
		// With no cached lines, the shown page's lines are painted; nothing is laid out again.
		if (lines.size() == 0)
			lines = this.pageLines;
		// 绘制背景
		canvas.drawColor(backgroundColor);
		if (lines.size() > 0) {
			int y = paddingTop;
			for (String strLine : lines) {
				// 绘制一行
				y = y + lineHeight;
				canvas.drawText(strLine, paddingLeft, y, textPaint);
			}
		}
	}

	/**
	 * dy is measured from the previous event. With viewHeight 1000 and offset -50, a drag of -960
	 * gives -1010, which passes -1000, so offset becomes -10 and the next page is shown.
	 */
	private void handleVerticalTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - startY;
			offset += (event.getY() - startY);
			if(dy > 0){
				if(offset > 0){
					offset = offset - viewHeight;
					showPreviousPage();
				}
			}else if(dy < 0){
				if(offset < -viewHeight){
					offset = offset + viewHeight;
					showNextPage();
				}
			}
			verticalOffset = offset;
			// Resetting the anchor makes the next dy incremental rather than cumulative.
			startY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			animating = false;
			invalidate();
			break;
		}
	}

	/**
	 * The shadow sits just past the current page's right edge: width 1080 and horizontalOffset
	 * -300 put it at x 780 to 780 plus shadowWidth.
	 */
	private void drawShadow(Canvas canvas) {
		int left = (int) (horizontalOffset + getWidth());
		shadowDrawable.setBounds(left, 0, left + shadowWidth, canvas.getHeight());
		shadowDrawable.draw(canvas);
	}

	/**
	 * Moves smaller than 10 px are ignored. A rightward drag of 100 on a width of 1080 sets
	 * horizontalOffset to -980, so the previous page, painted into currentBitmap, slides in from
	 * the left.
	 */
	private void handleHorizontalTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			offset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			offset = event.getX() - startX;
			if (offset > 10) { // moves right
				// 是否是第一页
				if (atFirstPage) {
					showToast("已经是第一页");
					// Returning here skips invalidate, so the page stays put while the toast is
					// shown.
					return;
				}
				horizontalOffset = offset - getWidth();

				if (!animating) {
					showPreviousPage(); // pop in a new previous page
					animating = true;
				}
				invalidate();
			} else if (offset < -10) { // moves left
				// 是否是最后页
				if (atLastPage) {
					showToast("已经是最后一页");
					return;
				}
				// On a leftward drag the page being left follows the finger, and nextBitmap shows
				// underneath it.
				horizontalOffset = offset;
				if (!animating) {
					showNextPage(); // pop in a new next page
					animating = true;
				}
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			// The sign of offset and a 20 px threshold choose between settling at 0 and at
			// -getWidth(); an offset of 50 settles back, 15 settles forward, and exactly 0 starts
			// no animation.
			if (offset > 0) {
				if (offset > 20) {
					settleBack();
				} else {
					settleForward();
				}

			} else if (offset < 0) {
				if (offset < -20) {
					settleForward();
				} else {
					settleBack();
				}
			}

			invalidate();

			break;
		}
	}

	/**
	 * Animates horizontalOffset from its current value to destination over 500 ms, slowing as it
	 * goes and redrawing on every frame.
	 */
	private void animateTo(int destination) {
		ValueAnimator animator = ValueAnimator.ofFloat(horizontalOffset, destination);
		animator.setDuration(500);
		animator.setInterpolator(new DecelerateInterpolator());

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				horizontalOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animating = false;
			}
		});

		animator.start();
	}

	private void settleBack() {
		animateTo(0);
	}

	private void settleForward() {
		animateTo(-getWidth());
	}

	/**
	 * commit writes synchronously, and it runs after every forward or backward layout.
	 */
	private void saveProgress() {
		SharedPreferences preferences = getContext().getSharedPreferences("test",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("progress", pageStart);
		editor.putLong("progress_end", pageEnd);
		editor.commit();
	}

	public void init() {
		paddingLeft = paddingRight = getResources().getDimensionPixelOffset(
				R.dimen.read_board_content_padding_left);
		paddingTop = paddingBottom = getResources().getDimensionPixelOffset(
				R.dimen.read_board_content_padding_top);
		lineSpacing = getResources().getDimensionPixelOffset(
				R.dimen.read_board_line_gap);
		backgroundColor = getResources().getColor(R.color.read_board_background);

		this.textSize = 48;
		// lineHeight is fixed here from a text size of 48: with a 12 px gap each line takes 60 px.
		this.lineHeight = this.textSize + lineSpacing;
		// 设置画笔
		this.textPaint = new Paint();
		this.textPaint.setColor(getResources().getColor(R.color.read_board_text));
		this.textPaint.setTextSize(this.textSize);
		this.textPaint.setAntiAlias(true);

		shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				shadowColors);
		shadowWidth = getResources().getDimensionPixelOffset(R.dimen.reading_board_page_shadow_width);
	}

	/**
	 * One Toast instance is reused and only its text is changed.
	 */
	public void showToast(String msg) {
		if (toast == null)
			toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
		toast.setText(msg);
		toast.show();
	}

	/**
	 * 往上一个段落
	 */
	protected byte[] readPreviousLine(int pos) {
		byte[] bytes;
		int readPos;

		if (charset.equals("UTF-16LE")) {
			/**
			 * 一行分隔符为：0x0D, 0x00, 0x0A, 0x00
			 */
			readPos = pos - 2;
			while (readPos > 0) {
				byte b0 = bookBuffer.get(readPos);
				byte b1 = bookBuffer.get(readPos + 1);
				if (b0 == 0x0A && b1 == 0x00 && readPos != pos - 2) {
					readPos += 2;
					break;
				}
				readPos--;
			}

		} else if (charset.equals("UTF-16BE")) {
			/**
			 * 一行分隔符为：0x00, 0x0D, 0x00, 0x0A
			 */
			readPos = pos - 2;
			while (readPos > 0) {
				byte b0 = bookBuffer.get(readPos);
				byte b1 = bookBuffer.get(readPos + 1);
				if (b0 == 0x00 && b1 == 0x0A && readPos != pos - 2) {
					readPos += 2;
					break;
				}
				readPos--;
			}

		} else {
			readPos = pos - 1;
			while (readPos > 0) {
				byte b = bookBuffer.get(readPos);
				if (b == 0x0A && readPos != pos - 1) {
					readPos += 1;
					break;
				}
				readPos--;
			}
		}

		// pos 0 or 1 makes the start position negative, for example pos 0 gives -1, so it is
		// clamped to the buffer start.
		if (readPos < 0) {
			readPos = 0;
		}

		int len = pos - readPos;
		bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = bookBuffer.get(readPos + i);
		}

		return bytes;
	}

	/**
	 * 从当前的pageEnd往后拷贝一页
	 */
	protected ArrayList<String> layoutPageForward() {

		ArrayList<String> lines = new ArrayList<String>();
		String strLine = "";
		// 从上次的结尾继续
		while (lines.size() < linesPerPage && pageEnd < fileLength) {

			byte[] paraBuf = readLineBytes(pageEnd);
			pageEnd += paraBuf.length;

			try {
				strLine = new String(paraBuf, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String strReturn = "";
			// The line ending is stripped for display but remembered, because its bytes count when
			// pageEnd is moved back.
			if (strLine.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strLine = strLine.replaceAll("\r\n", "");
			} else if (strLine.indexOf("\n") != -1) {
				strReturn = "\n";
				strLine = strLine.replaceAll("\n", "");
			}

			// An empty paragraph still adds a blank line, keeping the gap between paragraphs.
			if (strLine.length() == 0)
				lines.add(strLine);

			while (strLine.length() > 0) {
				// breakText returns how many characters fit in contentWidth, measured forwards.
				int nSize = textPaint.breakText(strLine, true, contentWidth, null);
				// 从最先的地方开始剪切
				lines.add(strLine.substring(0, nSize));
				// 将已经剪切的文字去掉
				strLine = strLine.substring(nSize);

				// 达到了一页的数量
				if (lines.size() >= linesPerPage) {
					break;
				}
			}

			if (strLine.length() != 0) {
				try {
					pageEnd -= (strLine + strReturn).getBytes(charset).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// 保存当前的信息
		saveProgress();
		// 返回这一页
		return lines;
	}

	/**
	 * 读取下一段落
	 */
	protected byte[] readLineBytes(int begin) {
		byte[] bytes = null;
		int end = begin;

		if (charset.equals("UTF-16LE")) {
			/**
			 * 一行分隔符为：0x0D, 0x00, 0x0A, 0x00
			 */
			while (end < fileLength - 1) {
				byte b0 = bookBuffer.get(end++);
				byte b1 = bookBuffer.get(end++);
				if (b0 == 0x0A && b1 == 0x00) {
					break;
				}
			}

		} else if (charset.equals("UTF-16BE")) {
			/**
			 * 一行分隔符为：0x00, 0x0D, 0x00, 0x0A
			 */
			while (end < fileLength - 1) {
				byte b0 = bookBuffer.get(end++);
				byte b1 = bookBuffer.get(end++);
				if (b0 == 0x00 && b1 == 0x0A) {
					break;
				}
			}

		} else {
			while (end < fileLength) {
				byte b = bookBuffer.get(end++);
				if (b == 0x0A) {
					break;
				}
			}
		}

		int readLen = end - begin;
		bytes = new byte[readLen];
		for (int i = 0; i < readLen; i++) {
			bytes[i] = bookBuffer.get(begin + i);
		}

		return bytes;
	}

	/**
	 * 向上翻页
	 */
	protected void layoutPageBackward() {
		if (pageStart < 0)
			pageStart = 0;

		ArrayList<String> pageLines = new ArrayList<String>();
		String strLine = "";

		while (pageLines.size() < linesPerPage && pageStart > 0) {

			ArrayList<String> lines = new ArrayList<String>();
			byte[] paraBuf = readPreviousLine(pageStart);
			pageStart -= paraBuf.length;

			try {
				strLine = new String(paraBuf, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			strLine = strLine.replaceAll("\r\n", "");
			strLine = strLine.replaceAll("\n", "");

			if (strLine.length() == 0)
				lines.add(strLine);

			while (strLine.length() > 0) {
				int nSize = textPaint.breakText(strLine, true, contentWidth, null);

				lines.add(strLine.substring(0, nSize));
				strLine = strLine.substring(nSize);
			}

			pageLines.addAll(0, lines);
		}

		while (pageLines.size() > linesPerPage) {
			try {
				pageStart += pageLines.get(0).getBytes(charset).length;
				pageLines.remove(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		pageEnd = pageStart;
		saveProgress();
	}

	/**
	 * 显示上一页
	 */
	protected void showPreviousPage() {
		atLastPage = false;

		nextPageLines.clear();
		nextPageLines.addAll(this.pageLines);
		this.drawPage(nextCanvas);

		if (pageStart <= 0) {
			// 显示第一页
			this.pageStart = 0;
			atFirstPage = true;
		} else {

			atFirstPage = false;

			this.pageLines.clear();

			this.layoutPageBackward();

			this.pageLines = this.layoutPageForward();
			if (nextBitmap == null) {
				createNextBitmap();
			}
			currentPageLines.clear();
			currentPageLines.addAll(pageLines);
			this.drawPage(currentCanvas);
			scrollDirection = ScrollDirection.down; // remembering which scroll
													// direction we took.
		}
	}

	/**
	 * 显示下一页的内容
	 */
	public void showNextPage() {
		atFirstPage = false;

		currentPageLines.clear();
		currentPageLines.addAll(pageLines);
		this.drawPage(currentCanvas);

		if (pageEnd >= fileLength) {
			atLastPage = true;
		} else {
			atLastPage = false;
			this.pageLines.clear();
			// 继续拷贝上一页的内容
			pageStart = pageEnd;
			this.pageLines = this.layoutPageForward();

			if (nextBitmap == null) {
				createNextBitmap();
			}

			nextPageLines.clear();
			nextPageLines.addAll(this.pageLines);
			this.drawPage(nextCanvas);
			scrollDirection = ScrollDirection.up; // remembering which scroll
													// direction we took.
		}

	}

	/**
	 * 创建当前的bitmap
	 */
	public void createCurrentBitmap() {
		// Sizes come from onLayout. RGB_565 stores no alpha, and a zero width or height makes
		// createBitmap throw.
		currentBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
		currentCanvas = new Canvas(currentBitmap);
	}

	/**
	 * 创建下一页的bitmap
	 */
	public void createNextBitmap() {
		nextBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
		nextCanvas = new Canvas(nextBitmap);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getTextColor() {
		return this.textColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The first draw builds both bitmaps. In pageMode 0, nextBitmap goes underneath at x 0,
		// and currentBitmap is drawn over it at horizontalOffset.
		super.onDraw(canvas);

		// 画布
		if (pageMode == 0) {
			if (currentBitmap == null) {
				createCurrentBitmap();
				drawPage(currentCanvas);
				canvas.drawBitmap(currentBitmap, 0, 0, null);
				createNextBitmap();
				drawPage(nextCanvas);
				canvas.drawBitmap(nextBitmap, 0, 0, null);
				return;
			}
			if (nextBitmap == null) {
				createNextBitmap();
				drawPage(nextCanvas);

			}
			canvas.drawBitmap(nextBitmap, 0, 0, null);

			// The shadow is drawn only while part of the current page is still on screen.
			if (horizontalOffset > -getWidth()) {
				drawShadow(canvas);
			}
			canvas.drawBitmap(currentBitmap, horizontalOffset, 0, null);
		} else {
			if (currentBitmap == null) {
				createCurrentBitmap();
				drawPage(currentCanvas);
				canvas.drawBitmap(currentBitmap, 0, 0, null);
				// In vertical mode the first draw advances one page, so the bitmap below shows the
				// page that follows.
				showNextPage();
				createNextBitmap();
				drawPage(nextCanvas);
				canvas.drawBitmap(nextBitmap, 0, viewHeight, null);
				return;
			}
			if (nextBitmap == null) {
				createNextBitmap();
				drawPage(nextCanvas);

			}
			canvas.drawBitmap(currentBitmap, 0, verticalOffset, null);
			canvas.drawBitmap(nextBitmap, 0, verticalOffset + viewHeight, null);
		}

	}

	/**
	 * Example: viewHeight 1920 with top and bottom padding of 40 leaves 1840 px, which at a
	 * lineHeight of 60 gives 30 lines per page.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// cache view's width and height.
		this.viewWidth = (right - left);
		this.viewHeight = (bottom - top);

		this.contentWidth = (viewWidth - paddingLeft - paddingRight);
		this.contentHeight = (viewHeight - paddingBottom - paddingTop);

		this.linesPerPage = (int) (contentHeight / lineHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pageMode == 0) {
			handleHorizontalTouch(event);
		} else {
			handleVerticalTouch(event);
		}

		// Returning true keeps the view receiving the rest of each gesture.
		return true;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		postInvalidate();
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
		offset = 0;
		horizontalOffset = 0;
		// A verticalOffset of -viewHeight places currentBitmap just above the view, so nextBitmap
		// fills the screen.
		verticalOffset = -viewHeight;
	}

	@Override
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		this.textPaint.setColor(textColor);
		// Repaints both bitmaps from their stored lines without laying them out again; it does
		// nothing until both canvases exist.
		if(currentCanvas!=null&&nextCanvas!=null){
			drawLines(currentCanvas,currentPageLines);
			drawLines(nextCanvas,nextPageLines);
			postInvalidate();
		}

	}

	public void setTextSize(int sp) {
		// Only the paint size changes here; lineHeight, linesPerPage and the stored line breaks
		// keep their old values.
		this.textSize = sp;
		this.textPaint.setTextSize(this.textSize);
		// the canvases exist only after the first draw
		if(currentCanvas!=null&&nextCanvas!=null){
			drawLines(currentCanvas,currentPageLines);
			drawLines(nextCanvas,nextPageLines);
		}
		postInvalidate();
	}

}
