/*
 * Checks IntStack: after pushing 1, 2, 3, peek gives 3, poll removes the oldest value 1, pops give
 * 3 then 2, and reset empties it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntStackTest {
    @Test
    public void popsInLifoOrderAndPollsFromTheBottom() {
        IntStack stack = new IntStack();
        stack.reset(4);
        stack.push(1);
        stack.push(2);
        stack.push(3);
        assertEquals(3, stack.size());
        assertEquals(3, stack.peek());
        assertEquals(1, stack.poll());
        assertEquals(3, stack.pop());
        assertEquals(2, stack.pop());

        stack.reset(4);
        assertEquals(0, stack.size());
    }
}
