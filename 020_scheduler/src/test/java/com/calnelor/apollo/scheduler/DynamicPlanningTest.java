package com.calnelor.apollo.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DynamicPlanningTest {

    private static InputItem item(String code, int weight, long remaining) {
        InputItem item = new InputItem();
        item.setCode(code);
        item.setWeight(weight);
        item.setRemainingNumber(remaining);
        return item;
    }

    @Test
    void backlogOnTheHeaviestQueueRaisesItsWeight() {
        List<InputItem> items = Arrays.asList(item("high", 70, 300), item("low", 30, 100));
        new DynamicPlanning().adjust(items, 100);
        assertEquals(85, items.get(0).getAdjustWeight());
        assertEquals(15, items.get(1).getAdjustWeight());
    }

    @Test
    void backlogOnALighterQueueShiftsWeightToIt() {
        List<InputItem> items = Arrays.asList(item("high", 70, 100), item("low", 30, 1100));
        new DynamicPlanning().adjust(items, 100);
        assertEquals(35, items.get(0).getAdjustWeight());
        assertEquals(65, items.get(1).getAdjustWeight());
    }

    @Test
    void weightsMustAddUpToOneHundred() {
        List<InputItem> items = Arrays.asList(item("a", 50, 10), item("b", 40, 10));
        RuntimeException e = assertThrows(RuntimeException.class, () -> new DynamicPlanning().adjust(items, 100));
        assertEquals("初始权重累加应等于100", e.getMessage());
    }
}
