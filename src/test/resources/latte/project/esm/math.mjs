export function add(a, b) {
  return a + b;
}

export function twice(x) {
  return add(x, x);
}
