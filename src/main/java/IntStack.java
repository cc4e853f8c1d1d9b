/* IntStack
 * A simple LIFO data structure
 */
public final class IntStack {

	private int cTop;//stack top
    private int cBottom;//stack bottom
    private int cCapacity;//stack capacity
    boolean overflow;
	private int[] cSet;//stack content


	//reset - create underlying array, set pointers
	public final void reset (int capacity)
    {
		this.cTop = -1;
        this.cBottom = 0;
		this.cCapacity = capacity;
		this.overflow = false;
		this.cSet = new int[this.cCapacity];
	}

	//push - put data onto top of stack
	public final void push (int element) {
        // No capacity check: pushing beyond the capacity given to reset throws
        // ArrayIndexOutOfBoundsException.
        this.cSet[++this.cTop] = element;
	}

	//pop - get data from the top of stack
	public final int pop () {
		int result = this.cSet[this.cTop];
        this.cSet[this.cTop] = 0;
		this.cTop--;
		return result;
	}

    /**
     * Takes from the bottom instead of the top and leaves cTop alone, so size() still counts
     * polled items.
     */
    public final int poll () {
        int result = this.cSet[this.cBottom];
        this.cSet[this.cBottom] = 0;
        this.cBottom++;
        return result;
    }

	//size - return the number of elements in the stack
	public final int size () {
		return this.cTop + 1;
	}

	public final int peek () {
		return this.cSet[this.cTop];
	}
}
