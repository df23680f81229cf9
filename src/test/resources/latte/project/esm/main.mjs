import { add } from './math.mjs';
import * as m from './math.mjs';

export function total(xs) {
  return xs.reduce((a, b) => add(a, b), 0);
}

m.twice(3);
